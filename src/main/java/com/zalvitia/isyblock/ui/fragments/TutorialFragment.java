/*
 * Shows one page of the in-app tutorial and handles its buttons. onCreateView reads the "text"
 * HTML, "image" resource, "position" and "tutorial_button_text" arguments, fills the page, keeps
 * the position for later taps and highlights the matching dot in the indicator row. onClick sends
 * skip, left and right taps to the host activity, which must be a MainActivity because it is cast
 * to one. It runs a page-specific action for the action button. Each action logs an event through
 * FirebaseHelperManager before it starts its screen or share chooser.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.ui.activities.AllBlockActivity;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.activities.MessangerActivity;
import com.zalvitia.isyblock.ui.activities.SettingsActivity;
import com.zalvitia.isyblock.ui.activities.TimingActivity;

public class TutorialFragment extends Fragment implements View.OnClickListener {

    /**
     * Page index from the "position" argument; onClick uses it to decide navigation, and the
     * action button carries it as its tag.
     */
    private int currentPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is read without a null check, so the fragment must be created with a
        // Bundle holding every key read below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tutorial, container, false);

        ((TextView) view.findViewById(R.id.tvTutorialText))
                .setText(Html.fromHtml(getArguments().getString("text")));
        ((ImageView) view.findViewById(R.id.ivTutorialImage))
                .setImageResource(getArguments().getInt("image"));
        currentPosition = getArguments().getInt("position");

        // Page 4 has no action, so its button is removed from the layout instead of being shown
        // empty.
        if (currentPosition == 4) {
            view.findViewById(R.id.btnActionFragmentTutorial)
                    .setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btnActionFragmentTutorial)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnActionFragmentTutorial).setOnClickListener(this);
            // The tag lets onClick pick the action from the tapped button itself.
            view.findViewById(R.id.btnActionFragmentTutorial).setTag(currentPosition);
            ((Button) view.findViewById(R.id.btnActionFragmentTutorial))
                    .setText(getArguments().getString("tutorial_button_text"));
        }

        view.findViewById(R.id.btnSkipFragmentTutorial).setOnClickListener(this);
        view.findViewById(R.id.btnRightFragmentTutorial).setOnClickListener(this);
        view.findViewById(R.id.btnLeftFragmentTutorial).setOnClickListener(this);

        // The dot at currentPosition gets the accent look, so the indicator row must have a child
        // at that index; API 21 and later use the theme-aware getDrawable, and older versions get
        // an oval built in code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ((LinearLayout) view.findViewById(R.id.llCircleFragmentTutorial)).
                    getChildAt(currentPosition).setBackground(getActivity().getResources().getDrawable(R.drawable.circle_tutorial_accent, getActivity().getTheme()));
        else
            ((LinearLayout) view.findViewById(R.id.llCircleFragmentTutorial)).
                    getChildAt(currentPosition).setBackgroundDrawable(createRoundedRounds());

        return view;
    }

    /**
     * Builds an oval 2 by 2 filled with the theme accent color for devices below API 21.
     */
    private ShapeDrawable createRoundedRounds() {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(getAccendColor());
        oval.setIntrinsicHeight(2);
        oval.setIntrinsicWidth(2);
        oval.setBounds(new Rect(0, 0, 2, 2));
        return oval;
    }

    /**
     * The true flag follows attribute references until it reaches a value; data then holds the
     * color when colorAccent resolves to one.
     */
    private int getAccendColor() {
        TypedValue typedValue = new TypedValue();
        this.getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkipFragmentTutorial:
                ((MainActivity) getActivity()).stopTutorial();
                break;
            case R.id.btnLeftFragmentTutorial:
                // On pages 0 to 4, left asks MainActivity to move from this page; on page 5 it
                // ends the tutorial; above 5 it does nothing.
                if (currentPosition < 5)
                    ((MainActivity) getActivity()).moveToLeftTutorial(currentPosition);
                else if (currentPosition == 5) {
                    ((MainActivity) getActivity()).stopTutorial();
                }
                break;
            case R.id.btnRightFragmentTutorial:
                // Right is ignored on page 0.
                if (currentPosition > 0)
                    ((MainActivity) getActivity()).moveToRightTutorial(currentPosition);
                break;
            case R.id.btnActionFragmentTutorial:
                // The tag is the page position set in onCreateView; page 4 never gets here because
                // its button is gone, and a tag with no case does nothing.
                int tag = (int) view.getTag();
                switch (tag) {
                    case 0: // смена настроечек
                        settingsAction();
                        break;
                    case 1: // все блоки
                        allBlocksAction();
                        break;
                    case 2: // тайминг
                        timingAction();
                        break;
                    case 3: // мессенджер
                        messangerAction();
                        break;
                    case 5: // пригласить друзей
                        inviteAction();
                        break;
                }
                break;
        }
    }

    private void messangerAction() {
        FirebaseHelperManager.getInstance(getActivity()).send("29", "tutorial_messenger_in", "tutorial");
        startActivity(new Intent(getActivity(), MessangerActivity.class));
    }

    private void timingAction() {
        FirebaseHelperManager.getInstance(getActivity()).send("28", "tutorial_timing_in", "tutorial");
        startActivity(new Intent(getActivity(), TimingActivity.class));
    }

    private void allBlocksAction() {
        FirebaseHelperManager.getInstance(getActivity()).send("27", "tutorial_gen_blocks_in", "tutorial");
        startActivity(new Intent(getActivity(), AllBlockActivity.class));
    }

    private void settingsAction() {
        FirebaseHelperManager.getInstance(getActivity()).send("26", "tutorial_settings_in", "tutorial");
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    /**
     * The invite text goes out as plain text through a chooser titled with choose_app, so the user
     * picks the sending app each time.
     */
    private void inviteAction() {
        FirebaseHelperManager.getInstance(getActivity()).send("30", "tutorial_invite_in", "tutorial");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_friends_text));
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_app)));
    }
}
