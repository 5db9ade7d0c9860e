/*
 * Swaps the visible options panel inside the container. It hides the panel recorded in the
 * activity's shownPanelId2, maps the checked radio button to one of five panels, records that
 * panel in the same field, and shows it. Because that field is shared with the activity, the next
 * switch knows which panel to hide.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

final class OptionsTabSwitcher implements Runnable {
    final OptionsTabCheckListener parent;
    private final FrameLayout container;
    private final RadioButton button;
    
    OptionsTabSwitcher(OptionsTabCheckListener parent, FrameLayout container, RadioButton button) {
        this.parent = parent;
        this.container = container;
        this.button = button;
    }
    
    @Override
    public final void run() {
        // shownPanelId2 holds the id of the panel now shown; zero or less means no panel is
        // shown.
        if (parent.parent.activity.shownPanelId2 > 0) {
            // The stored panel must be a view inside this container, because this call's result is
            // used without a null check.
            View deselectedView = this.container.findViewById(parent.parent.activity.shownPanelId2);
            deselectedView.setVisibility(View.GONE);
        }
        // For example, checking rb_option_2 while the equalizer is shown hides
        // layout_options_equalizer, stores layout_options_bpm and makes it visible. A button id
        // not listed here leaves shownPanelId2 unchanged, so the panel just hidden is shown again
        // below.
        switch (button.getId()) {
        case R.id.rb_option_1:
            parent.parent.activity.shownPanelId2 = R.id.layout_options_equalizer;
            break;
        case R.id.rb_option_2:
            parent.parent.activity.shownPanelId2 = R.id.layout_options_bpm;
            break;
        case R.id.rb_option_3:
            parent.parent.activity.shownPanelId2 = R.id.layout_options_loop;
            break;
        case R.id.rb_option_4:
            parent.parent.activity.shownPanelId2 = R.id.layout_options_fx;
            break;
        case R.id.rb_option_5:
            parent.parent.activity.shownPanelId2 = R.id.layout_options_playlist;
            break;
        default:
            break;
        }
        if (parent.parent.activity.shownPanelId2 > 0) {
            View selectedView = this.container.findViewById(parent.parent.activity.shownPanelId2);
            selectedView.setVisibility(View.VISIBLE);
        }
    }
}
