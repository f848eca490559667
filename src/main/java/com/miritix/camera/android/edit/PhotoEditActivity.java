/*
 * Runs the photo editor screen. It decodes the incoming photo off the UI thread and shows it in a
 * plain ImageView and in a GPU-rendered view. It builds a row of function tabs and hands editing
 * to one BaseEditController at a time, taken from the EditFunctionRegistry map.
 * navigationToFunction creates or reuses a controller, attaches its views to three containers,
 * sizes the bottom area and the image, then activates it; the controller calls back through the
 * EditView methods for filters, rendering, button states and source bitmap updates. Listeners and
 * navigation are wired only after the bitmap has loaded, because controllers and layout sizing
 * read the shared PendingValue bitmapHolder.
 */
package com.miritix.camera.android.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;
import com.miritix.camera.android.edit.base.AdjustViewListener;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.PendingValue;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.ui.CheckableImageView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DialogUtils;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoEditActivity extends ResourceInistallBaseActivity implements View.OnClickListener, EditView {

    public static final String NOTIFI_PERMISSION_COUNT = "notifi_permission_count";
    public static final int STORE_REQUEST_CODE = 1;
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long days_ms = 86400000L;

    public RelativeLayout contentContainer;
    public RelativeLayout operationContainer;
    public RelativeLayout otherContainer;
    /**
     * Renders the bitmap through the active filter; resizeGpuView sizes it to the bitmap's aspect
     * ratio and centers it.
     */
    public AdjustGPUImageView gpuImageView;
    /**
     * Shows the same bitmap without the GPU path, and stays visible during layout animations while
     * the GPU view is hidden.
     */
    public ImageView baseImageView;

    public FrameLayout bottomContainer;

    /**
     * Filled in bindListeners from EditFunctionRegistry and keyed by function id; it is null until
     * the bitmap has loaded, which is why onDestroy and onUpdateResource check it.
     */
    public SparseArray<EditFunctionRegistry.ControllerEntry> functionMap;
    public LinearLayout tabLayout;
    /**
     * Tab views keyed by FunctionItem id; navigationToFunction walks this map to check one tab and
     * uncheck the others.
     */
    public SparseArray<View> functionViews;

    public BaseEditController currentFunction;
    /**
     * Starts at 0, so the first navigationToFunction call for any other id is never skipped by its
     * same-id check.
     */
    public int currentFunctionId = 0;

    public LinearLayout bottomLayout;
    public ImageView cancelButton;
    public ImageView confirmButton;
    public ImageView compareButton;
    public LinearLayout topLayout;
    public ImageView exitButton;
    public TextView exitText;
    public ImageView saveButton;
    public TextView saveText;
    public ImageView undoButton;
    public ImageView redoButton;
    public TextView nameText;

    public View bottomLineBg;

    /**
     * Kept so a running animation can be ended before a new one starts; ending it snaps the views
     * to their final values, so two animators never write the same layout params.
     */
    public ValueAnimator heightAnimator;
    public ValueAnimator markAnimator;

    public ProgressDialog loadingDialog;
    public AlertDialog exitDialog;

    /**
     * Assigned on the UI thread once decoding succeeds and set to null in onDestroy; the exit
     * button asks it whether the photo has changed.
     */
    public PendingValue<Bitmap> bitmapHolder;
    public PhotoSourceBean sourceBean;

    /**
     * Function opened first; defaults to 1 and is replaced from the intent in readFunctionId.
     */
    public int functionId = 1;

    /**
     * Its pending callbacks and messages are removed in onDestroy.
     */
    public Handler handler = new Handler();

    /**
     * Passes only the source photo; the starting function is whatever IntentExtras reads from an
     * intent without the function extra.
     */
    public static void startPhotoEditActivity(Context context,
                                              final PhotoSourceBean sourceBean) {
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", sourceBean);
        context.startActivity(intent);
    }

    /**
     * Also passes the function to open first, which readFunctionId reads back.
     */
    public static void startPhotoEditActivity(Context context,
                                              final PhotoSourceBean sourceBean, int functionId) {
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", sourceBean);
        intent.putExtra("fuction_id", functionId);
        context.startActivity(intent);
    }

    /**
     * This class does not read the resource type, package name and store type extras. They reach
     * the first controller because bindListeners passes getIntent() to its dispatchIntent.
     */
    public static void startPhotoEditActivity(Context context,
                                              final PhotoSourceBean sourceBean,
                                              int functionId,
                                              int resType,
                                              String resPackageName,
                                              StoreTypeBean typeBean) {

        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", sourceBean);
        intent.putExtra("fuction_id", functionId);
        intent.putExtra("res_type", resType);
        intent.putExtra("res_package_name", resPackageName);
        intent.putExtra("extra_res_store_type_bean", typeBean);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Closes the screen before any layout is inflated when there is no intent or no usable
        // photo.
        if (intent == null) {
            finish();
            return;
        }

        readFunctionId(intent);
        sourceBean = readSourceBean(intent);
        if (sourceBean == null) {
            finish();
            return;
        }
        // The views must exist before loadBitmap, whose UI-thread callback writes into
        // baseImageView and gpuImageView.
        setContentView(R.layout.edit_main);
        findViews();
        loadBitmap();
        // Clears three global flags in AppConstants each time the editor opens.
        resetConfigFlags();

    }

    /**
     * Prefers the PhotoSourceBean passed as an extra by startPhotoEditActivity; other intents,
     * such as shares, fall back to building one from a URI.
     */
    public final PhotoSourceBean readSourceBean(@NonNull Intent intent) {
        PhotoSourceBean sourceBean = IntentExtras.getResBean(intent);
        if (sourceBean == null) {
            sourceBean = createSourceBean(intent);
        }
        return sourceBean;
    }

    /**
     * Returns null when the intent carries no URI, which makes onCreate finish.
     */
    public final PhotoSourceBean createSourceBean(@NonNull Intent intent) {
        Uri sourceUri = parseSourceUri(intent);
        if (sourceUri == null) return null;
        return PhotoSourceBean.createFromUri(this, sourceUri);
    }

    /**
     * 优先取分享过来的 EXTRA_STREAM，没有则取 intent 的 data
     */
    public final Uri parseSourceUri(Intent intent) {
        // EXTRA_STREAM is read only for ACTION_SEND. Any other action, or a share without that
        // extra, uses getData(), and the method returns null when both are absent.
        Uri sourceUri = null;
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                sourceUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            }
        }
        if (sourceUri == null) {
            sourceUri = intent.getData();
        }
        return sourceUri;
    }

    /**
     * Null-safe: with no intent, functionId keeps its default of 1.
     */
    public final void readFunctionId(Intent intent) {
        if (intent == null) {
            return;
        }
        functionId = IntentExtras.getFunctionId(intent);
    }

    /**
     * Decodes in a background task and comes back to the UI thread through
     * CameraApp.postRunOnUiThread; the loading dialog covers the wait.
     */
    public final void loadBitmap() {
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = PhotoBitmapDecoder.decodeFromPath(sourceBean);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        AppLogger.logErrorWithTag("####11####", "onPostExecute_sourceToBitmap11...");
                        // A failed decode shows a toast and closes the screen; if the activity is
                        // already finishing, the toast is skipped.
                        if (bitmap == null) {
                            if (isFinishing()) {
                                return;
                            }
                            Toast.makeText(PhotoEditActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        AppLogger.logErrorWithTag("####11####", "onPostExecute_sourceToBitmap...");
                        // bitmapHolder must be set first, because bindListeners navigates to the
                        // first function, whose controller is created with bitmapHolder and whose
                        // layout sizing reads its value.
                        bitmapHolder = new PendingValue<>(bitmap);
                        baseImageView.setImageBitmap(bitmapHolder.getValue());
                        // FIT_CENTER shows the whole photo inside the GPU view without cropping.
                        gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
                        gpuImageView.setImage(bitmapHolder.getValue());
                        // Buttons and tabs are wired only now, so no click can reach code that
                        // reads bitmapHolder before decoding finishes.
                        bindListeners();
                    }
                });
            }
        });
    }

    /**
     * Looks up every view of edit_main and builds the tabs; it must run after setContentView.
     */
    public final void findViews() {
        contentContainer = (RelativeLayout) findViewById(R.id.contentView_container);
        operationContainer = (RelativeLayout) findViewById(R.id.operationView_container);
        otherContainer = (RelativeLayout) findViewById(R.id.otherView_container);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.adjust_gpuImageView);
        baseImageView = (ImageView) findViewById(R.id.base_imageview);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);

        tabLayout = (LinearLayout) findViewById(R.id.tabView_layout);
        functionViews = new SparseArray<>();
        // The tabs are built here, before bindListeners attaches a click listener to every entry
        // in functionViews.
        addFunctionTabs();

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        cancelButton = (ImageView) findViewById(R.id.edit_cancel);
        confirmButton = (ImageView) findViewById(R.id.edit_confirm);
        compareButton = (ImageView) findViewById(R.id.edit_compare);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        exitButton = (ImageView) findViewById(R.id.edit_exit);
        exitText = (TextView) findViewById(R.id.edit_exit_1);
        saveButton = (ImageView) findViewById(R.id.edit_save);
        saveText = (TextView) findViewById(R.id.edit_save_1);
        undoButton = (ImageView) findViewById(R.id.edit_undo);
        redoButton = (ImageView) findViewById(R.id.edit_redo);
        nameText = (TextView) findViewById(R.id.edit_name);
        bottomLineBg = findViewById(R.id.bottom_layout_line_bg);
    }

    /**
     * Makes one tab per main function, each screenWidth / count pixels wide using integer
     * division: 1080 px over 5 items gives 216 px each. An empty list would throw an
     * ArithmeticException (division by zero).
     */
    public final void addFunctionTabs() {
        List<EditFunctionRegistry.FunctionItem> mainFunctions = EditFunctionRegistry.getMainFunctions();
        int width = ScreenUtil.screenWidth / mainFunctions.size();
        for (EditFunctionRegistry.FunctionItem item : mainFunctions) {
            View convertView = getLayoutInflater().inflate(R.layout.home_tab, null);
            // The tab click listener reads this FunctionItem tag to learn which function the view
            // stands for.
            convertView.setTag(item);
            CheckableImageView iconButton = (CheckableImageView) convertView.findViewById(R.id.icon);
            final TextView textView = (TextView) convertView.findViewById(R.id.name);
            iconButton.setImageResource(item.getIconResId());
            textView.setText(item.getNameResId());
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabLayout.addView(convertView, p);
            functionViews.put(item.getId(), convertView);
        }
    }

    /**
     * Wires the buttons, opens the starting function and connects the tabs; it is called once,
     * from the load callback.
     */
    public final void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        exitText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // The compare button uses touch instead of click, so the comparison is shown only while
        // the finger is down.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Masking with ACTION_MASK strips the pointer index, so multi-touch events still
                // match the plain action codes.
                final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (currentFunction != null) {
                        currentFunction.onCompareToggled(true);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (currentFunction != null) {
                        currentFunction.onCompareToggled(false);
                    }
                }
                // Returning true consumes ACTION_DOWN, so the matching ACTION_UP or ACTION_CANCEL
                // also reaches this listener and ends the comparison.
                return true;
            }
        });

        // The controller map must be set before navigationToFunction, which looks up entries in
        // it.
        functionMap = EditFunctionRegistry.getControllerMap();
        // Opens the first function without animation; with no previous controller,
        // updateLayoutForFunction sets the sizes directly anyway.
        navigationToFunction(functionId, false);
        if (currentFunction != null) {
            // Forwards the launch intent so the first controller receives the extras passed by the
            // startPhotoEditActivity overloads.
            currentFunction.dispatchIntent(getIntent());
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditFunctionRegistry.FunctionItem tag = (EditFunctionRegistry.FunctionItem) view.getTag();
                CheckableImageView iconButton = (CheckableImageView) view.findViewById(R.id.icon);
                TextView textView = (TextView) view.findViewById(R.id.name);
                // Tapping the tab that is already checked unchecks it and leaves the function:
                // through the controller's returnToParent, or by navigating to id 1 when there is
                // no controller.
                if (iconButton.isChecked()) {
                    iconButton.setChecked(false);
                    textView.setTextColor(getResources().getColor(R.color.edit_text_color));
                    if (currentFunction != null) {
                        currentFunction.returnToParent();
                    } else {
                        navigationToFunction(1, true);
                    }
                } else {
                    // Tapping another tab checks it and clears the highlight on the tab for
                    // currentFunctionId, so only one tab looks selected before navigation starts.
                    iconButton.setChecked(true);
                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                    View currentView = functionViews.get(currentFunctionId);
                    if (currentView != null) {
                        CheckableImageView imageView = (CheckableImageView) currentView.findViewById(R.id.icon);
                        imageView.setChecked(false);
                        TextView textView1 = (TextView) currentView.findViewById(R.id.name);
                        textView1.setTextColor(getResources().getColor(R.color.edit_text_color));
                    }
                    // An existing controller performs the navigation itself; with none, the
                    // activity navigates directly, with animation.
                    if (currentFunction != null) {
                        currentFunction.navigate(tag.getId(), false, true);
                    } else {
                        navigationToFunction(tag.getId(), true);
                    }
                }
            }
        };
        // One listener instance serves every tab; the tab's tag tells it which function was
        // tapped.
        int count = functionViews.size();
        for (int i = 0; i < count; i++) {
            View view = functionViews.valueAt(i);
            view.setOnClickListener(listener);
        }

    }

    public final void resetConfigFlags() {
        AppConstants.isEditMode = false;
        AppConstants.isSelectMode = false;
        AppConstants.isLoadingPhotos = false;
    }

    /**
     * An intent delivered to an existing instance goes straight to the active controller; the
     * source photo and function id are not read again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (currentFunction != null) {
            currentFunction.dispatchIntent(intent);
        }
    }

    /**
     * Back goes to the active controller first. Default key handling runs only if there is no
     * controller or handleBack returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFunction != null) {
                if (currentFunction.handleBack()) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every result, whatever its request code, is forwarded to the current controller; data may be
     * null when the started screen returned none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFunction != null) {
            currentFunction.dispatchIntent(data);
        }
    }

    /**
     * Renders the given bitmap through the GPU view's current filter and returns the result.
     */
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap) {
        return gpuImageView.getCurrentBitmap(bitmap);
    }

    @Override
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter gpuImageFilter) {
        // Same as above, but applies the filter passed in.
        return gpuImageView.getCurrentBitmap(bitmap, gpuImageFilter);
    }

    /**
     * Replaces the picture in both views without touching bitmapHolder; the GPU image is deleted
     * before the new one is set.
     */
    public void changeCompareBitmap(Bitmap bitmap) {
        baseImageView.setImageBitmap(bitmap);
        gpuImageView.getGPUImage().deleteImage();
        gpuImageView.setImage(bitmap);
    }

    /**
     * Posted to the UI thread so background code can call it. The dialog is created once and
     * reused, and any exception while showing it is printed, not thrown.
     */
    @Override
    public void showLoading() {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = DialogUtils.showProgressDialog(PhotoEditActivity.this, false, false);
                    } else {
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; if showLoading has never run, loadingDialog is null and
     * nothing happens.
     */
    @Override
    public void dismissLoading() {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built on first use and reused after that. Back dismisses it, a touch outside does not;
     * confirming calls the controller's supportsAlpha hook and then finishes.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditActivity.this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (currentFunction != null) {
                        currentFunction.supportsAlpha();
                    }
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        gpuImageView.setFilter(filter);
    }

    @Override
    public void setFiltFrameListener(CaptureListener captureListener) {
        gpuImageView.setFilterFrameListener(captureListener);
    }

    @Override
    public void requestRender() {
        gpuImageView.requestRender();
    }

    /**
     * Returns at once if functionId is already current; functionMap must hold an entry for the id.
     * Id 1 only clears the highlighted tab. Any other id checks its tab, unchecks the rest and
     * deactivates their active controllers, except the one whose function id equals the target's
     * function level.
     */
    @Override
    public void navigationToFunction(int functionId, boolean withAnimation) {
        if (currentFunctionId == functionId) {
            return;
        }
        if (functionId == 1) {
            View currentView = functionViews.get(currentFunctionId);
            if (currentView != null) {
                CheckableImageView imageView = (CheckableImageView) currentView.findViewById(R.id.icon);
                imageView.setChecked(false);
                TextView textView = (TextView) currentView.findViewById(R.id.name);
                textView.setTextColor(getResources().getColor(R.color.edit_text_color));
            }
        } else {
            int count = functionViews.size();
            // The target's function level is compared with each other tab's function id; the
            // controller that matches stays active.
            int parentId = functionMap.get(functionId).getFunctionLevel();
            for (int i = 0; i < count; i++) {
                int key = functionViews.keyAt(i);
                View view = functionViews.valueAt(i);
                if (key == functionId) {
                    CheckableImageView imageView = (CheckableImageView) view.findViewById(R.id.icon);
                    imageView.setChecked(true);
                    TextView textView = (TextView) view.findViewById(R.id.name);
                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    CheckableImageView imageView = (CheckableImageView) view.findViewById(R.id.icon);
                    imageView.setChecked(false);
                    TextView textView = (TextView) view.findViewById(R.id.name);
                    textView.setTextColor(getResources().getColor(R.color.edit_text_color));
                    EditFunctionRegistry.ControllerEntry controllerEntry = functionMap.get(key);
                    BaseEditController controller = controllerEntry.getController();
                    // A tab whose controller has never been created has nothing to deactivate.
                    if (controller == null) continue;
                    if (controller.isActive() && controllerEntry.getFunctionId() != parentId) {
                        controller.deactivate();
                    }
                }
            }
        }
        AppLogger.logErrorWithTag("####11####", "--------mFunctionId: " + functionId);
        currentFunctionId = functionId;
        EditFunctionRegistry.ControllerEntry controllerEntry = functionMap.get(functionId);
        // Read before createController: true when this entry had no controller yet. It is passed
        // to activate as changedMode.
        boolean changedMode = controllerEntry.getController() == null;
        // The previous controller is kept so updateLayoutForFunction can compute the change from
        // its sizes to the new ones.
        BaseEditController parentFunction = currentFunction;
        // The controller is created with the shared bitmapHolder; one that implements
        // AdjustViewListener is then handed the GPU view directly.
        currentFunction = controllerEntry.createController(this, bitmapHolder);
        if (currentFunction instanceof AdjustViewListener) {
            ((AdjustViewListener) currentFunction).onAdjustViewReady(gpuImageView);
        }
        switchFunction(currentFunction, parentFunction, changedMode, withAnimation);

    }

    /**
     * A controller that is not active yet gets its top, bottom and bar views added to the content,
     * operation and other containers. An active one already has them attached, so they are only
     * made visible again. Layout is updated before activate is called.
     */
    public final void switchFunction(final BaseEditController function,
                                     final BaseEditController previous,
                                     boolean changedMode, boolean animate) {

        if (!function.isActive()) {
            View topView = function.getTopView();
            if (topView != null) {
                contentContainer.addView(topView);
            }
            View bottomView = function.getBottomView();
            if (bottomView != null) {
                operationContainer.addView(bottomView);
            }
            View tabView = function.getBottomBarView();
            if (tabView != null) {
                otherContainer.addView(tabView);
            }
        } else {
            View topView = function.getTopView();
            if (topView != null) {
                topView.setVisibility(View.VISIBLE);
            }
            View bottomView = function.getBottomView();
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            View tabView = function.getBottomBarView();
            if (tabView != null) {
                tabView.setVisibility(View.VISIBLE);
            }
        }


        // Each toolbar item follows one of the controller's flags. INVISIBLE keeps a button's
        // space so the bars keep their arrangement, while GONE removes the bottom layout and the
        // tab strip from the layout.
        compareButton.setVisibility(function.supportsConfirm()?View.VISIBLE:View.INVISIBLE);
        bottomLayout.setVisibility(function.supportsCompare()?View.VISIBLE:View.GONE);
        tabLayout.setVisibility(function.supportsShowBase()?View.VISIBLE:View.GONE);
        exitText.setVisibility(function.supportsUndo()?View.VISIBLE:View.INVISIBLE);
        redoButton.setVisibility(function.supportsZoom()?View.VISIBLE:View.INVISIBLE);
        saveText.setVisibility(function.supportsTouch()?View.VISIBLE:View.INVISIBLE);
        undoButton.setVisibility(function.supportsFiltering()?View.VISIBLE:View.INVISIBLE);


        updateLayoutForFunction(function, previous, animate);

        function.activate(this, changedMode);
    }

    /**
     * Sends toolbar clicks to the current controller. The cancel button is checked on its own; the
     * other buttons form one if/else chain.
     */
    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            if (currentFunction != null) {
                currentFunction.goBack();
            }
        }

        if (view == confirmButton) {
            if (currentFunction != null) {
                currentFunction.applyAdjustment();
            }
        } else if (view == exitButton || view == exitText) {
            // An unchanged photo exits at once; if bitmapHolder reports a change, the user is
            // asked to confirm first.
            if (bitmapHolder.hasChanged()) {
                showExitDialog();
            } else {
                if (currentFunction != null) {
                    currentFunction.supportsAlpha();
                }
                finish();
            }
        } else if (view == saveButton || view == saveText) {
            // The controller's supportsCrop hook runs before the save starts, and EventTracker
            // counts the save.
            if (currentFunction != null) {
                currentFunction.supportsCrop();
            }
            saveImage();
            EventTracker.trackEvent(getContext(), "EditSave");
        } else if (view == undoButton) {
            if (currentFunction != null) {
                currentFunction.supportsMosaic();
            }
        } else if (view == redoButton) {
            if (currentFunction != null) {
                currentFunction.supportsRotate();
            }
        }
    }

    /**
     * Shows the loading dialog while saving the current bitmapHolder value. The task result is
     * what ImageSaver.saveBitmap returns, or false when a needed watermarked copy cannot be made,
     * in which case nothing is written.
     */
    public final void saveImage() {
        new com.miritix.camera.android.util.AsyncTask<String, Integer, Boolean>() {

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public Boolean doInBackground(String... params) {

                // Only VIP users save the held bitmap unchanged; everyone else saves the
                // watermarked copy.
                Bitmap bmp = bitmapHolder.getValue();
                boolean vip = VipUtil.isVip();
                if (!vip) {
                    bmp = getWaterMarkBitmap(bmp);
                    if (bmp == null) {
                        return false;
                    }
                }
                return ImageSaver.saveBitmap(PhotoEditActivity.this, bmp, new SaveCallback() {

                    @Override
                    public void onSaved(boolean isSuccess, Uri path) {
                        // A BusEvent is posted for every outcome, success or failure, before the
                        // result is checked.
                        EventBus.getDefault().post(new BusEvent());

                        if (!isSuccess || isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable because the activity may start
                                // finishing between the save callback and this UI-thread run.
                                if (isFinishing()) {
                                    return;
                                }
                                Toast.makeText(PhotoEditActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                showLeaveDialog(path);
                            }
                        });
                    }
                });
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // Dismissed whatever the result, including the early false return.
                dismissLoading();
            }

        }.execute();

    }

    /**
     * Confirm opens PhotoSaveCompleteActivity with the saved URI and 1; cancel closes the editor.
     */
    public final void showLeaveDialog(final Uri savedUri) {
        AppDialogs.showImgSaveSuccessDialog(PhotoEditActivity.this, new AppDialogs.ConfirmListener() {
            @Override
            public void onConfirm() {
                PhotoSaveCompleteActivity.startPhotoCompleteActivity(PhotoEditActivity.this, savedUri, 1);
            }
        }, new AppDialogs.CancelListener() {

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * 添加水印
     */
    public Bitmap getWaterMarkBitmap(Bitmap source) {
        // Draws the source onto a new ARGB_8888 bitmap of the same size, then draws the
        // home_vip_mask drawable scaled into the bottom-right corner. Returns null if the drawable
        // cannot be decoded or any Throwable occurs, including an OutOfMemoryError from the
        // allocation. The source bitmap is not drawn on.
        Bitmap newBitmap = null;
        try {
            Bitmap watermark = BitmapFactory.decodeResource(PhotoEditActivity.this.getResources(), R.drawable.home_vip_mask);
            if (watermark == null) {
                return null;
            }
            newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            // On a fresh canvas the clip bounds cover the whole bitmap, so rect spans the image's
            // width and height.
            Rect rect = canvas.getClipBounds();
            // The scale grows with the square root of the image area relative to 1920 × 1410: an
            // image of exactly that size gives rate 1, and 3840 × 2820 (four times the area) gives
            // rate 2.
            float rate = (float) Math.sqrt(rect.width() * rect.height() * 1.0f / (1920 * 1410));
            float wmHeight = watermark.getHeight() * rate;
            float wmWidth = watermark.getWidth() * rate;
            float padding = 30.0f * rate;
            // With rate 2, a 200 × 80 watermark and a 3840 × 2820 image, the watermark becomes 400
            // × 160 with 60 px padding. dst runs from (3380, 2600) to (3780, 2760), 60 px from the
            // right and bottom edges.
            RectF dst = new RectF(rect.width() - wmWidth - padding, rect.height() - wmHeight - padding, rect.width() - padding,
                    rect.height() - padding);
            // The source is drawn first so the watermark lands on top of it.
            canvas.drawBitmap(source, 0, 0, paint);
            canvas.drawBitmap(watermark, null, dst, paint);

        } catch (Throwable e) {
            AppLogger.logErrorWithTag("PhotoEditActivity", "getWaterMarkBitmap error: " + e);
            newBitmap = null;
        }

        return newBitmap;
    }

    /**
     * With no previous controller, sets the bottom container height and the content container's
     * bottom margin directly. Otherwise it animates the bottom height only when the old
     * controller's supportsCompare or supportsShowBase is true, and always goes through
     * animateBitmapMargin.
     */
    public final void updateLayoutForFunction(final BaseEditController targetFunction, final BaseEditController oldFunction, boolean animate) {

        final float height = targetFunction.getBottomBarHeight();
        final float tbHeight = targetFunction.getTabHeight();

        targetFunction.supportsCompare();
        if (oldFunction == null) {
            ViewGroup.LayoutParams p = bottomContainer.getLayoutParams();
            p.height = Math.round(height);
            bottomContainer.setLayoutParams(p);
            baseImageView.setVisibility(targetFunction.supportsLoading() ? View.VISIBLE : View.GONE);
            gpuImageView.setVisibility(targetFunction.supportsRedo() ? View.VISIBLE : View.GONE);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            // The content area leaves room for both bars: a 60 px tab plus a 200 px bar gives a
            // 260 px bottom margin.
            lp.bottomMargin = Math.round(tbHeight + height);
            contentContainer.setLayoutParams(lp);
            return;
        }

        float oldHeight = oldFunction.getBottomBarHeight();
        float oldTabHeight = oldFunction.getTabHeight();
        if (oldFunction.supportsCompare()) {
            animateBottomHeight(height, oldHeight, tbHeight, oldTabHeight, animate);
        } else if (oldFunction.supportsShowBase()) {
            animateBottomHeight(height, oldHeight, tbHeight, oldTabHeight, animate);
        }

        // New and old bottom margins, each rounded tab height plus bar height. The call below
        // passes the new margin as marginStart and the old one as marginEnd.
        int newBMargin = Math.round(tbHeight + height);
        int oldBMargin = Math.round(oldTabHeight + oldHeight);

        animateBitmapMargin(targetFunction, newBMargin, oldBMargin, animate);
    }

    /**
     * Moves bottomContainer's height from initialHeight to targetHeight over 350 ms, or sets it at
     * once when animate is false.
     */
    public final void animateBottomHeight(final float targetHeight, final float initialHeight
            , final float targetTHeight, final float initialTHeight, boolean animate) {
        if (!animate) {
            ViewGroup.LayoutParams p = bottomContainer.getLayoutParams();
            p.height = Math.round(targetHeight);
            bottomContainer.setLayoutParams(p);
            return;
        }

        if (heightAnimator != null && heightAnimator.isRunning()) {
            // Ending a running animation jumps it to its final height before the new one starts
            // from initialHeight.
            heightAnimator.end();
        }

        heightAnimator = ValueAnimator.ofFloat(0, 1).setDuration(350L);
        // Taken when the new bar plus its tab is shorter than the old bar. With target 100, tab 40
        // and initial 200, 140 < 200. At factor 0.5 the height is 200 + (100 − 200) × 0.5 = 150,
        // both containers are at half alpha, and the operation container's bottom margin is
        // −round(40 × 0.5) = −20, reaching 0 at the end.
        if ((targetHeight + targetTHeight) < initialHeight) {
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams p = bottomContainer.getLayoutParams();
                    p.height = Math.round(initialHeight + (targetHeight - initialHeight) * factor);
                    bottomContainer.setLayoutParams(p);

                    bottomContainer.setAlpha(factor);
                    operationContainer.setAlpha(factor);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) operationContainer.getLayoutParams();
                    lp.bottomMargin = -Math.round(targetTHeight * (1f - factor));
                    operationContainer.setLayoutParams(lp);
                }
            });
            heightAnimator.start();
        } else {
            // Otherwise only the height is interpolated, and the operation container fades in from
            // alpha 0.
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams p = bottomContainer.getLayoutParams();
                    p.height = Math.round(initialHeight + (targetHeight - initialHeight) * factor);
                    bottomContainer.setLayoutParams(p);
                    operationContainer.setAlpha(factor);
                }
            });
            heightAnimator.start();
        }
    }

    /**
     * marginStart is the new bottom margin and marginEnd the old one. The GPU view is sized for
     * the content height after the change, height + (old − new): a 1200 px container whose margin
     * goes from 300 to 400 gives 1100. Equal margins or no animation just resize and set both
     * image views from the controller's flags.
     */
    public final void animateBitmapMargin(final BaseEditController controller,
                                          int marginStart, int marginEnd, boolean animate) {
        if (marginStart == marginEnd || !animate) {
            final int margin = contentContainer.getHeight() + (marginEnd - marginStart);
            resizeGpuView(contentContainer.getWidth(), margin, true);
            baseImageView.setVisibility(controller.supportsLoading() ? View.VISIBLE : View.GONE);
            gpuImageView.setVisibility(controller.supportsRedo() ? View.VISIBLE : View.GONE);
            return;
        }

        //animate
        gpuImageView.setVisibility(View.GONE);
        // While the layout changes size, only the plain ImageView shows the picture.
        baseImageView.setVisibility(View.VISIBLE);

        final int margin = contentContainer.getHeight() + (marginEnd - marginStart);
        resizeGpuView(contentContainer.getWidth(), margin, true);
        // animate bitmap margin
        if (markAnimator != null && markAnimator.isRunning()) {
            markAnimator.end();
        }

        // Runs from the old margin to the new one over 350 ms, writing contentContainer's bottom
        // margin on every frame.
        markAnimator = ValueAnimator.ofInt(marginEnd, marginStart).setDuration(350L);
        markAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mg = (Integer) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                lp.bottomMargin = mg;
                contentContainer.setLayoutParams(lp);
            }
        });

        // Sets the image views to the controller's visibility once the margin animation ends.
        markAnimator.addListener(new AnimEndListener(PhotoEditActivity.this, baseImageView, gpuImageView, controller));
        markAnimator.start();
    }

    /**
     * Static listener that holds the activity and views through explicit fields instead of an
     * outer-class reference. Only the end callback does anything.
     */
    public static class AnimEndListener implements Animator.AnimatorListener {

        public Activity activity;
        public ImageView baseImageView;
        public AdjustGPUImageView gpuImageView;
        public BaseEditController function;

        public AnimEndListener(Activity activity, ImageView baseImageView,
                               AdjustGPUImageView gpuImageView, BaseEditController function) {
            this.activity = activity;
            this.baseImageView = baseImageView;
            this.gpuImageView = gpuImageView;
            this.function = function;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Waits 100 ms first. If the controller shows the GPU view, that view is set INVISIBLE and
         * a render is requested, and the final visibilities are applied from the GPU image's
         * runOnDrawEnd callback. Otherwise they are applied straight away.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            baseImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (function.supportsRedo()) {
                        gpuImageView.getGPUImage().runOnDrawEnd(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing changes if the activity has begun finishing; otherwise
                                // the work moves to the UI thread before touching the views.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        baseImageView.setVisibility(function.supportsLoading() ? View.VISIBLE : View.GONE);
                                        gpuImageView.setVisibility(function.supportsRedo() ? View.VISIBLE : View.GONE);
                                    }
                                });
                            }
                        });
                        // Hidden while the render is requested; the runOnDrawEnd callback above
                        // sets the final visibility.
                        gpuImageView.setVisibility(View.INVISIBLE);
                        gpuImageView.requestRender();
                    } else {
                        baseImageView.setVisibility(function.supportsLoading() ? View.VISIBLE : View.GONE);
                        gpuImageView.setVisibility(function.supportsRedo() ? View.VISIBLE : View.GONE);
                    }
                }
            }, 100L);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * With fit, shrinks one side so the bitmap's aspect ratio fits in width × height. A 4000 ×
     * 3000 bitmap in a 1080 × 1500 box is wider (1.33 ≥ 0.72), so its height becomes 1080 / 4000 ×
     * 3000 + 0.5 = 810.5, truncated to 810. A 1000 × 2000 bitmap keeps height 1500 and gets width
     * 750. Without fit, the size is applied unchanged.
     */
    public final void resizeGpuView(int width, int height, boolean fit) {
        if (fit) {
            RelativeLayout.LayoutParams params;
            Bitmap bitmap = bitmapHolder.getValue();
            // With no bitmap, the layout is left as it is.
            if (bitmap == null) {
                return;
            }
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();

            if ((bmWidth * 1.0f / bmHeight) >= (width * 1.0f / height)) {
                height = (int) (width * 1.0f / bmWidth * bmHeight + 0.5f);
            } else {
                width = (int) (height * 1.0f / bmHeight * bmWidth + 0.5f);
            }
            params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
            params.width = width;
            params.height = height;

            // -1 is RelativeLayout.TRUE, which turns CENTER_IN_PARENT on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            gpuImageView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            gpuImageView.setLayoutParams(lp);
        }
    }

    /**
     * Releases every controller that was created, then drops bitmapHolder, pending handler
     * callbacks and this activity's downloader listeners. functionMap is null if the bitmap never
     * loaded, so the loop then runs zero times.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int size = functionMap != null ? functionMap.size() : 0;
        for (int i = 0; i < size; i++) {
            EditFunctionRegistry.ControllerEntry controllerEntry = functionMap.valueAt(i);
            BaseEditController controller = controllerEntry.getController();
            if (controller != null) {
                controller.release();
            }
        }
        bitmapHolder = null;
        handler.removeCallbacksAndMessages(null);
        ResourceDownloader.getInstance().removeListenersOf(this);
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void setShowBaseImage(boolean show) {
        // INVISIBLE, unlike the GONE in setBaseImageViewVisible, keeps the view's space in the
        // layout.
        baseImageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setBottomBarName(int resId) {
        nameText.setText(resId);
    }

    /**
     * Disabled buttons are dimmed to 30% alpha; the compare, redo, cancel and undo setters follow
     * the same pattern.
     */
    @Override
    public void setConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
        confirmButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    @Override
    public void setCompareEnable(boolean enable) {
        compareButton.setEnabled(enable);
        compareButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    @Override
    public void setRedoEnable(boolean enable) {
        redoButton.setEnabled(enable);
        redoButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * Sets the height at once, without the animation used when switching functions.
     */
    @Override
    public void setBottomBarHeight(float height) {
        ViewGroup.LayoutParams lp = bottomContainer.getLayoutParams();
        lp.height = Math.round(height);
        bottomContainer.setLayoutParams(lp);
    }

    /**
     * 设置全局界面取消按钮是否可用
     */
    public void setCancelEnable(boolean enable) {
        cancelButton.setEnabled(enable);
        cancelButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * 设置撤销按钮是否可用
     */
    @Override
    public void setUndoEnable(boolean enable) {
        undoButton.setEnabled(enable);
        undoButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * 设置保存按钮是否可用
     */
    public void setSaveEnable(boolean enable) {
        saveButton.setEnabled(enable);
        // The save text is enabled and disabled with the button, but only the button is dimmed;
        // setExitEnable treats exitText the same way.
        saveText.setEnabled(enable);
        saveButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setExitEnable(boolean enable) {
        exitButton.setEnabled(enable);
        exitText.setEnabled(enable);
        exitButton.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * 设置底部分割线背景是否可见
     */
    public void setBottomLineBgVisiable(boolean flag) {
        bottomLineBg.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置原图是否可见
     */
    public void setBaseImageViewVisible(boolean flag) {
        baseImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置GPUImage是否可见
     */
    public void setGPUImageViewVisible(boolean flag) {
        gpuImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新当前的资源
     */
    @Override
    public void onUpdateResource(int resType) {
        // Picks the function that uses the updated resource type: FILTER gives 6, NORMAL_STICKER
        // gives 5, any other type except AR_STICKER gives 1, and AR_STICKER is ignored. If that
        // function's controller has been created, it receives onPause.
        int functionId;
        if (resType == ResourceType.FILTER.getValue()) {//通过外部资源的type找到当前要更新的功能
            functionId = 6;
        } else if (resType == ResourceType.NORMAL_STICKER.getValue()) {
            functionId = 5;
        } else if (resType == ResourceType.AR_STICKER.getValue()) {
            return;
        } else {
            functionId = 1;
        }
        if (functionMap != null) {
            EditFunctionRegistry.ControllerEntry controllerEntry = functionMap.get(functionId);
            BaseEditController controller = controllerEntry.getController();
            if (controller != null) {
                controller.onPause();
            }
        }
    }

    /**
     * Accepts a new source only when a holder exists and the bitmap is non-null, not recycled and
     * not already the held value. It is stored with setPendingValue and shown in both views, and
     * the old GPU image is deleted before the new one is set.
     */
    @Override
    public void updateSrcBitmap(Bitmap newBitmap) {
        if (bitmapHolder != null && newBitmap != null && !newBitmap.isRecycled()
                && bitmapHolder.getValue() != newBitmap) {
            bitmapHolder.setPendingValue(newBitmap);
            baseImageView.setImageBitmap(newBitmap);
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(newBitmap);
        }
    }
}
