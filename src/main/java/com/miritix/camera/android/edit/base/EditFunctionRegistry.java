/*
 * Static tables of the photo editor's functions. They hold the menu lists of FunctionItem (id,
 * name string, icon) for the main, beauty, edit and slim menus, and a map from each function id to
 * a ControllerEntry naming its parent id and controller class. Every menu id is a key of that map.
 * createController builds one controller per entry, caches it, and hands it the host, bitmap
 * source, edit flags and ids. The map is rebuilt on each getControllerMap call, so cached
 * controllers live only as long as the map instance that holds them.
 */
package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.miritix.camera.android.edit.adjust.AdjustFunctionController;
import com.miritix.camera.android.edit.adjust.AdjustTab;
import com.miritix.camera.android.edit.beauty.BeautyPanel;
import com.miritix.camera.android.edit.beauty.enlarge.EnlargeEditFragment;
import com.miritix.camera.android.edit.beauty.facelift.FaceliftEditFragment;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.edit.beauty.skin.SkinBeautyFragment;
import com.miritix.camera.android.edit.beauty.smooth.SmoothBeautyFragment;
import com.miritix.camera.android.edit.blur.BlurEditTab;
import com.miritix.camera.android.edit.body.BodyEditTab;
import com.miritix.camera.android.edit.body.sexy.SexyPanel;
import com.miritix.camera.android.edit.body.slim.SlimPanel;
import com.miritix.camera.android.edit.body.sticker.BodyStickerPanel;
import com.miritix.camera.android.edit.body.taller.TallerPanel;
import com.miritix.camera.android.edit.crop.CropPanel;
import com.miritix.camera.android.edit.filter.FilterEditPage;
import com.miritix.camera.android.edit.home.HomeEditController;
import com.miritix.camera.android.edit.mosaic.MosaicEditController;
import com.miritix.camera.android.edit.rotate.RotateEditController;
import com.miritix.camera.android.edit.sticker.StickerEditPanel;
import com.miritix.camera.android.edit.text.TextEditController;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditFunctionRegistry {

    public static List<FunctionItem> getMainFunctions(){
        final List<FunctionItem> menus = new ArrayList<FunctionItem>();
        // Both top-level items, 2 and 3, are children of id 1 in the controller map.
        menus.add(new FunctionItem(2, R.string.edit_adjust, R.mipmap.edit_adjust));
        menus.add(new FunctionItem(3, R.string.edit_beauty, R.mipmap.edit_beauty));
        return menus;
    }

    public static List<FunctionItem> getBeautyFunctions(){
        final List<FunctionItem> menus = new ArrayList<FunctionItem>();
        menus.add(new FunctionItem(17, R.string.edit_smooth, R.mipmap.edit_smooth));
        menus.add(new FunctionItem(18, R.string.edit_skin, R.mipmap.edit_skin));
        menus.add(new FunctionItem(19, R.string.edit_facelift, R.mipmap.edit_facelift));
        menus.add(new FunctionItem(20, R.string.edit_enlarge, R.mipmap.edit_enlarge));
        menus.add(new FunctionItem(22, R.string.edit_female_hair, R.mipmap.hair_auto));
        return menus;
    }

    public static List<FunctionItem> getEditFunctions(){
        final List<FunctionItem> menus = new ArrayList<FunctionItem>();
        // List order differs from id order: crop 7, rotate 8 and mosaic 33 come before 9 to 16.
        menus.add(new FunctionItem(7, R.string.edit_crop, R.mipmap.edit_crop));
        menus.add(new FunctionItem(8, R.string.edit_rotation, R.mipmap.edit_rotate));
        menus.add(new FunctionItem(33, R.string.edit_mosaic, R.mipmap.mosaic_icon));
        menus.add(new FunctionItem(9, R.string.edit_brightness, R.mipmap.edit_brightness));
        menus.add(new FunctionItem(10, R.string.edit_constrast, R.mipmap.edit_contrast));
        menus.add(new FunctionItem(11, R.string.edit_vignette, R.mipmap.edit_vignette));
        menus.add(new FunctionItem(12, R.string.edit_blur, R.mipmap.edit_blur));
        menus.add(new FunctionItem(13, R.string.edit_fade, R.mipmap.edit_fade));
        menus.add(new FunctionItem(14, R.string.edit_temperature, R.mipmap.edit_temperature));
        menus.add(new FunctionItem(15, R.string.edit_saturation, R.mipmap.edit_saturation));
        menus.add(new FunctionItem(16, R.string.edit_sharpen, R.mipmap.edit_sharpen));
        return menus;
    }

    public static List<FunctionItem> getSlimFunctions(){
        final List<FunctionItem> menus = new ArrayList<FunctionItem>();
        menus.add(new FunctionItem(24, R.string.edit_slim, R.mipmap.edit_slim));
        menus.add(new FunctionItem(25, R.string.edit_sexy, R.mipmap.edit_sexy));
        menus.add(new FunctionItem(26, R.string.edit_taller, R.mipmap.edit_taller));

        return menus;
    }


    public static SparseArray<ControllerEntry> getControllerMap(){
        // The second constructor argument is the parent id, forming a tree rooted at 1 (parent 0).
        // Ids 2 to 6 sit under 1, the edit tools and 33 and 34 under 2, the beauty items under 3,
        // and the body items 24 to 29 under 4. Ids 21, 23 and 30 to 32 have no entry, so get
        // returns null for them.
        final SparseArray<ControllerEntry> controllerMap = new SparseArray<>();
            controllerMap.put(1, new ControllerEntry<>(1, 0, HomeEditController.class));
            controllerMap.put(3, new ControllerEntry<>(3, 1, BeautyPanel.class));
            controllerMap.put(2, new ControllerEntry<>(2, 1, AdjustTab.class));

            controllerMap.put(4, new ControllerEntry<>(4, 1, BodyEditTab.class));
            // Only filter (6) and sticker (5) pass resource types, so only their controllers
            // accept intents through dispatchIntent.
            controllerMap.put(6, new ControllerEntry<>(6, 1, FilterEditPage.class, ResourceType.FILTER));
            controllerMap.put(5, new ControllerEntry<>(5, 1, StickerEditPanel.class, ResourceType.NORMAL_STICKER));

            // Seven ids share AdjustFunctionController, but each entry builds its own instance,
            // which picks its effect from the id it receives.
            controllerMap.put(9, new ControllerEntry<>(9, 2, AdjustFunctionController.class));
            controllerMap.put(10, new ControllerEntry<>(10, 2, AdjustFunctionController.class));
            controllerMap.put(11, new ControllerEntry<>(11, 2, AdjustFunctionController.class));
            controllerMap.put(12, new ControllerEntry<>(12, 2, BlurEditTab.class));
            controllerMap.put(13, new ControllerEntry<>(13, 2, AdjustFunctionController.class));
            controllerMap.put(14, new ControllerEntry<>(14, 2, AdjustFunctionController.class));
            controllerMap.put(15, new ControllerEntry<>(15, 2, AdjustFunctionController.class));
            controllerMap.put(16, new ControllerEntry<>(16, 2, AdjustFunctionController.class));

            controllerMap.put(8, new ControllerEntry<>(8, 2, RotateEditController.class));
            controllerMap.put(7, new ControllerEntry<>(7, 2, CropPanel.class));

            controllerMap.put(24, new ControllerEntry<>(24, 4, SlimPanel.class));
            controllerMap.put(25, new ControllerEntry<>(25, 4, SexyPanel.class));
            controllerMap.put(26, new ControllerEntry<>(26, 4, TallerPanel.class));

            controllerMap.put(17, new ControllerEntry<>(17, 3, SmoothBeautyFragment.class));
            controllerMap.put(18, new ControllerEntry<>(18, 3, SkinBeautyFragment.class));
            controllerMap.put(19, new ControllerEntry<>(19, 3, FaceliftEditFragment.class));
            controllerMap.put(20, new ControllerEntry<>(20, 3, EnlargeEditFragment.class));
            controllerMap.put(22, new ControllerEntry<>(22, 3, HairEditFragment.class));
            // Ids 27, 28 and 29 each get a separate BodyStickerPanel instance.
            controllerMap.put(27, new ControllerEntry<>(27, 4, BodyStickerPanel.class));
            controllerMap.put(28, new ControllerEntry<>(28, 4, BodyStickerPanel.class));
            controllerMap.put(29, new ControllerEntry<>(29, 4, BodyStickerPanel.class));

            controllerMap.put(33, new ControllerEntry<>(33, 2, MosaicEditController.class));

            controllerMap.put(34, new ControllerEntry<>(34, 2, TextEditController.class));

        return  controllerMap;
    }

    /**
     * Menu entry pairing a function id with its string and drawable resource ids.
     */
    public static class FunctionItem {

        public int id;
        public int nameResId;
        public int iconResId;

        public FunctionItem(int id, int nameResId, int iconResId) {
            this.id = id;
            this.nameResId = nameResId;
            this.iconResId = iconResId;
        }

        public int getId() {
            return id;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getNameResId() {
            return nameResId;
        }
    }

    /**
     * One map slot, which builds its controller on first request and keeps it for later calls.
     */
    public static class ControllerEntry<T extends BaseEditController>{

        public BaseEditController controller;
        public int functionId;
        public int functionLevel;
        public Class<T> controllerClass;
        public List<ResourceType>     editFlags;

        public ControllerEntry(int functionId, int parentFunctionId,Class<T> controllerClass, ResourceType... editFlags) {
            this.functionId = functionId;
            // The parent id is stored in functionLevel, and getFunctionLevel returns it.
            this.functionLevel = parentFunctionId;
            this.controllerClass = controllerClass;
            // With no flags passed, Arrays.asList returns an empty fixed-size list, so hasEditFlag
            // is false for every type.
            this.editFlags = Arrays.asList(editFlags);
        }



        @SuppressWarnings("unchecked")
        public BaseEditController createController(EditView host,
                                                   PendingValue<Bitmap> bitmapSource) {

            // Once the controller exists, later calls only swap in the new bitmap source; the
            // host, ids and flags keep the values from the first call.
            if(controller != null){
                controller.setBitmapSource(bitmapSource);
                return  controller;
            }

            try{
              // Needs an accessible no-argument constructor on the class.
              controller = controllerClass.newInstance();
              // The names cross here: the controller's functionLevel gets this entry's own id and
              // its functionId gets the parent id. AdjustFunctionController reads its id through
              // getFunctionLevel, and returnToParent navigates to functionId, so swapping these
              // would break both.
              controller.setFunctionLevel(functionId);
              controller.setFunctionId(functionLevel);
              controller.setEditFlags(editFlags);
              controller.setHost(host);
              controller.setBitmapSource(bitmapSource);

            }catch (Throwable throwable){
                throwable.printStackTrace();
                // Any failure, including an exception thrown by the constructor, falls back to a
                // HomeEditController set up the same way, and that fallback is cached as this
                // entry's controller.
                controller = new HomeEditController();
                controller.setFunctionLevel(functionId);
                controller.setFunctionId(functionLevel);
                controller.setEditFlags(editFlags);
                controller.setHost(host);
                controller.setBitmapSource(bitmapSource);
            }

            return controller;

        }



        public int getFunctionId() {
            return functionId;
        }

        /**
         * Returns the parent id, as stored by the constructor.
         */
        public int getFunctionLevel() {
            return functionLevel;
        }

        public BaseEditController getController() {
            return controller;
        }
    }

}
