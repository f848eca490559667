/*
 * Loads a text template plugin's Resources from its zip path and reads its logo string by name in
 * the given package. On any failure it keeps the application's Resources, an empty logo and the
 * failed flag, which fromRecord turns into null.
 */
package com.miritix.camera.android.edit.source.text;

import android.content.res.Resources;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.edit.source.ResourceLoader;

/**
 * 文字模板
 */
public class TextTemplate {

    public String templateName;
    public Resources resources;
    public String logo;
    public boolean failed;

    public TextTemplate(String packageName, String zipPath) {
        templateName = packageName;
        try {
            resources = ResourceLoader.loadResources(zipPath);
            // A missing text_templet_logo entry gives id 0, and getString then throws, so the
            // template counts as failed; a missing zip does the same through the null from
            // ResourceLoader.
            int resId = resources.getIdentifier("text_templet_logo", "string", packageName);
            logo = resources.getString(resId);
            failed = false;
        } catch (Throwable e) {
            e.printStackTrace();
            resources = CameraApp.getApplication().getResources();
            logo = "";
            failed = true;
        }
    }

    public static TextTemplate fromRecord(TextTemplet templet) {
        TextTemplate template = new TextTemplate(templet.getPackageName(), templet.getZipPath());
        if (template.isFailed()) {
            return null;
        } else {
            return template;
        }
    }

    public Resources getResources() {
        return resources;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getTemplateName() {
        return templateName;
    }
}
