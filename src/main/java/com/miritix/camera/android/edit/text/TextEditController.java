/*
 * Runs the text panel. The typed text is drawn to a bitmap and shown as a TEXT_TYPEFACE sticker,
 * and a tapped template's logo as a TEXT_TEMPLET sticker, each replacing the last one of its type.
 * initFunction wires the panel's views once and resets the typeface, colour and resource lists on
 * every entry. Text edits, colour picks and typeface picks all end in renderText. Confirm is
 * enabled only while stickers exist, and applyAdjustment writes the merged bitmap back as the new
 * source.
 */
package com.miritix.camera.android.edit.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miritix.camera.android.database.text.TextResourceManager;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.text.TextTemplate;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.edit.text.adapter.StickerTempletAdapter;
import com.miritix.camera.android.edit.text.adapter.TypefaceAdapter;
import com.miritix.camera.android.edit.text.decode.TypefaceCacheManager;
import com.miritix.camera.android.edit.text.view.ColorListView;
import com.sq.magic.camera.R;

/**
 * Text on the photo (function 34): the typed text, in the chosen typeface and colour, and a
 * downloaded text template's logo are stickers on a StickerEditView, one of each, moved and scaled
 * there; confirm draws them onto the photo.
 */
public class TextEditController extends BaseEditController<StickerEditView, View, View> {
    /**
     * Package name under which text stickers are added.
     */
    public static final String TEXT_PACKAGE = "text";

    public EditText textInput;
    public ColorListView colorList;
    public StickerTempletAdapter templetAdapter;
    public TypefaceAdapter typefaceAdapter;
    public StickerCacheManager stickerCache;
    public TypefaceCacheManager typefaceCache;
    /**
     * Current text style, reset on each entry to the default typeface and the first colour of the
     * list.
     */
    public Typeface typeface = Typeface.DEFAULT;
    public int textColor = Color.WHITE;
    public int[] colors;

    @Override
    public StickerEditView createTopView() {
        StickerEditView view = new StickerEditView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createBottomView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.text_edit_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public void initFunction(EditView host, boolean firstTime) {
        // View lookups, adapters and listeners are set up only on the first entry; the rest of the
        // method runs on every entry.
        if (firstTime) {
            textInput = (EditText) bottomView.findViewById(R.id.text_input);
            colorList = (ColorListView) bottomView.findViewById(R.id.text_color_list);
            RecyclerView templetList = (RecyclerView) bottomView.findViewById(R.id.text_templet_list);
            RecyclerView typefaceList = (RecyclerView) bottomView.findViewById(R.id.text_typeface_list);
            templetList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            typefaceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Row clicks carry their item in the view's tag.
            templetAdapter = new StickerTempletAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTemplet((TextTemplet) v.getTag());
                }
            });
            typefaceAdapter = new TypefaceAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTypeface((TextTypeface) v.getTag());
                }
            });
            templetList.setAdapter(templetAdapter);
            typefaceList.setAdapter(typefaceAdapter);
            colors = getResources2().getIntArray(R.array.font_color_list);
            colorList.setColorList(colors);
            colorList.setSelectedColorListener(new ColorListView.ColorSelectedListener() {
                @Override
                public void onColorSelected(int index) {
                    // The index points into colors, the same array handed to the colour list.
                    textColor = colors[index];
                    renderText();
                }
            });
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit redraws the whole text sticker.
                    renderText();
                }
            });
            // Only visibility is handled, to keep confirm enabled while any sticker is on the
            // photo.
            topView.setListener(new StickerOperationListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    setConfirmEnable(visible);
                }
            });
        }
        // Loads the current source photo, which also refits the view.
        topView.setImageBitmap(bitmapSource.getValue());
        // Fresh caches are made on each entry; onFunctionShown clears and releases them.
        stickerCache = new StickerCacheManager();
        typefaceCache = new TypefaceCacheManager();
        templetAdapter.setCacheManager(stickerCache);
        templetAdapter.setItems(TextResourceManager.getTemplets());
        templetAdapter.notifyDataSetChanged();
        typefaceAdapter.setCacheManager(typefaceCache);
        typefaceAdapter.setItems(TextResourceManager.getTypefaces());
        typefaceAdapter.notifyDataSetChanged();
        typeface = Typeface.DEFAULT;
        // Falls back to white when the colour array is empty.
        textColor = colors.length > 0 ? colors[0] : Color.WHITE;
        colorList.setSelectedIndex(0, false);
        setBottomBarName(R.string.edit_text);
        // Confirm starts off, as no sticker exists yet.
        setConfirmEnable(false);
        setCompareEnable(true);
    }

    /**
     * Puts the template's logo on the photo in place of the previous template.
     */
    public void applyTemplet(TextTemplet templet) {
        if (templet == null || !templet.isDownload()) {
            return;
        }
        TextTemplate source = templet.getTextSource();
        Bitmap logo = stickerCache.getBitmap(source.getLogo(), source.getTemplateName(), source.getResources());
        // With keepState true, a new template takes the previous logo's place, size, rotation and
        // alpha.
        topView.addReplaceSticker(source.getLogo(), source.getTemplateName(), logo, ResourceType.TEXT_TEMPLET, true, true);
    }

    public void applyTypeface(TextTypeface textTypeface) {
        if (textTypeface == null || !textTypeface.isDownload()) {
            return;
        }
        // If the file cannot be loaded, the typeface and the adapter's selection stay as they
        // were.
        try {
            typeface = Typeface.createFromFile(textTypeface.getTypefacePath());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        typefaceAdapter.selectTypeface(textTypeface);
        renderText();
    }

    /**
     * Redraws the text sticker in place of the previous one; empty text removes it.
     */
    public void renderText() {
        String text = textInput.getText().toString();
        // Whitespace-only text gives a null bitmap, so the text sticker is removed. The size is 48
        // times the display density, for example 144 pixels at density 3.
        Bitmap bitmap = text.trim().isEmpty() ? null : drawText(text, typeface, textColor, 48 * getResources2().getDisplayMetrics().density);
        // Each keystroke replaces the sticker but keeps its placement, so editing the text does
        // not move it.
        topView.addReplaceSticker(text, TEXT_PACKAGE, bitmap, ResourceType.TEXT_TYPEFACE, true, true);
    }

    /**
     * The text, one row per line, on a transparent bitmap just large enough to hold it.
     */
    public static Bitmap drawText(String text, Typeface typeface, int color, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(textSize);
        // split drops trailing empty strings, so a final newline adds no row.
        String[] lines = text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // Starts at 1, so blank lines alone still give a positive width when the padding rounds to
        // zero.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // A quarter of the text size on every side: 36 pixels at a size of 144.
        int padding = Math.round(textSize / 4);
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width) + 2 * padding, Math.round(lineHeight * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so subtracting it puts each row's top at the padding plus its
            // index times the line height.
            canvas.drawText(lines[i], padding, padding + i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }

    @Override
    public boolean applyAdjustment() {
        // Merges the stickers into the photo at its full size and makes that the new source before
        // leaving.
        updateSrcBitmap(topView.getFinalBitmap());
        returnToParent();
        return false;
    }

    @Override
    public void onCompareToggled(boolean toggled) {
        if (toggled) {
            // Hides the stickers while compare is on.
            topView.showOriginalBitmap();
        } else {
            topView.showEffect();
        }
    }

    @Override
    public void onFunctionShown(EditView host) {
        // Clears stickers, edit modes and caches. Clearing the input can fire the text watcher;
        // with the stickers already gone, renderText then removes nothing and sends no callback.
        topView.reset();
        stickerCache.clear();
        typefaceCache.release();
        textInput.setText("");
    }

    @Override
    public boolean goBack() {
        // goBack and handleBack both leave the panel; only handleBack returns true.
        returnToParent();
        return false;
    }

    @Override
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }
}
