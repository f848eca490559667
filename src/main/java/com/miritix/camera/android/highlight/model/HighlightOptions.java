/*
 * HighlightComponent gathers components and a tap action; build() wraps them in a HighlightOptions
 * with final fields, which GuideController.next reads.
 */
package com.miritix.camera.android.highlight.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** What a guide step shows around its area, and what a tap on the step does. */
public class HighlightOptions {
    public final List<GuideComponent> components;
    public final View.OnClickListener nextAction;

    HighlightOptions(List<GuideComponent> components, View.OnClickListener nextAction) {
        this.components = components;
        this.nextAction = nextAction;
    }

    public static class HighlightComponent {
        private final List<GuideComponent> components = new ArrayList<>();
        private View.OnClickListener nextAction;

        public HighlightComponent addComponent(GuideComponent component) {
            components.add(component);
            return this;
        }

        public HighlightComponent setNextAction(View.OnClickListener nextAction) {
            this.nextAction = nextAction;
            return this;
        }

        public HighlightOptions build() {
            // The builder's own list is passed, not a copy, so components added after build() also
            // appear in the built options.
            return new HighlightOptions(components, nextAction);
        }
    }
}
