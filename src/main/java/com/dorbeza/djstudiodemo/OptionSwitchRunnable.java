/*
 * Swaps which option panel is visible inside the container. It hides the panel recorded in
 * shownPanelId1, maps the checked radio to its panel id, stores that id and shows the panel.
 * shownPanelId1 lives in the activity and carries over between runs; zero or less means no panel
 * has been shown yet.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

final class OptionSwitchRunnable implements Runnable {
    private final FrameLayout layout;
    private final RadioButton button;
    OptionGroupCheckListener owner;

    OptionSwitchRunnable(OptionGroupCheckListener owner, FrameLayout layout, RadioButton checkedBtn) {
        this.owner = owner;
        this.layout = layout;
        this.button = checkedBtn;
    }

    @Override
    final public void run() {
        // Example: switching from option 2 to option 4 hides layout_options_bpm here, then stores
        // and shows layout_options_fx below.
        if (owner.owner.activity.shownPanelId1 > 0)
            layout.findViewById(owner.owner.activity.shownPanelId1).setVisibility(View.GONE);

        // An unknown radio id leaves shownPanelId1 as it was, so the previous panel is shown
        // again.
        switch (button.getId()) {
            case R.id.rb_option_1:
                owner.owner.activity.shownPanelId1 = R.id.layout_options_equalizer;
                break;
            case R.id.rb_option_2:
                owner.owner.activity.shownPanelId1 = R.id.layout_options_bpm;
                break;
            case R.id.rb_option_3:
                owner.owner.activity.shownPanelId1 = R.id.layout_options_loop;
                break;
            case R.id.rb_option_4:
                owner.owner.activity.shownPanelId1 = R.id.layout_options_fx;
                break;
            case R.id.rb_option_5:
                owner.owner.activity.shownPanelId1 = R.id.layout_options_playlist;
                break;
        }
        // When no panel has been chosen yet and the radio id is unknown, the id stays at zero or
        // less and nothing is shown.
        if (owner.owner.activity.shownPanelId1 > 0)
            layout.findViewById(owner.owner.activity.shownPanelId1).setVisibility(View.VISIBLE);
    }
}
