/*
 * Linked list of sticker beans in which the removal methods overridden here also release the
 * removed bean; removeBean offers a path that skips the release.
 */
package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

import java.util.LinkedList;

public class StickerBeanList extends LinkedList<AbstractStickerBean> {

    /**
     * With force true, the call goes through the overridden remove(Object), which releases the
     * bean; with false, it calls the LinkedList version directly, which removes the bean without
     * releasing it.
     */
    public boolean removeBean(AbstractStickerBean bean, boolean force) {
        if (force) {
            return this.remove(bean);
        } else {
            return super.remove(bean);
        }
    }

    @Override
    public AbstractStickerBean removeFirst() {
        // On an empty list, super.removeFirst throws NoSuchElementException before release is
        // reached.
        AbstractStickerBean bean = super.removeFirst();
        bean.release();
        return bean;
    }

    @Override
    public AbstractStickerBean removeLast() {
        AbstractStickerBean bean = super.removeLast();
        bean.release();
        return bean;
    }

    @Override
    public AbstractStickerBean remove() {
        AbstractStickerBean bean = super.remove();
        bean.release();
        return bean;
    }

    @Override
    public AbstractStickerBean remove(int i) {
        // An out-of-range index throws IndexOutOfBoundsException from LinkedList, so nothing is
        // released.
        AbstractStickerBean bean = super.remove(i);
        bean.release();
        return bean;
    }

    @Override
    public boolean remove(Object o) {
        boolean ret = super.remove(o);
        if (o instanceof AbstractStickerBean) {
            ((AbstractStickerBean) o).release();
        }
        return ret;
    }
}
