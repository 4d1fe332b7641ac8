/*
 * Fills the dashboard RecyclerView with cards that all inflate dashboard_item_list, taking each
 * card's title and button label from two string arrays by position. onBindViewHolder resets each
 * card and then dispatches by position. The general-block card gets rows of switches whose
 * listeners store each block status through BlockUtils and call selectUnique to uncheck modes that
 * conflict. The schedule card queries Const.URI_TIMING and hands the rows to TimingAdapter, and
 * the log card keeps its holder and starts loader 1, whose cursor ends up in LogRecyclerAdapter.
 * The context must be an AppCompatActivity for the loader and a MainActivity for button clicks.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.background.utils.WrongBlockHelper;
import com.zalvitia.isyblock.ui.activities.AllBlockActivity;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.activities.TimingEditActivity;
import com.zalvitia.isyblock.ui.views.CircularContactView;

import java.util.ArrayList;

/**
 * <p>
 * Recycler view adapter for setting block
 */
public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Section ids double as adapter positions, as indexes into the title and button arrays, and as
	 * the button tags that onClick switches on.
	 */
	public static final int SECTION_GENERAL_BLOCK = 0;
	public static final int SECTION_BLOCKING_SHEDULE = 1;
	public static final int SECTION_LOG = 2;

	private Context context;

	/**
	 * Loaded once in the constructor; nameOfItems is read at every bound position, nameOfButton
	 * only at positions 0 and 1.
	 */
	private String[] nameOfItems, nameOfButton;

	private Cursor cursorLog;

	/**
	 * Sorts the log query descending on date_in_millisecond, so rows with the largest values come
	 * first.
	 */
	private String orderBy = "date_in_millisecond DESC";

	/**
	 * The loader callbacks get no position, so onLoadFinished finds the log card through this
	 * field; it is assigned before initLoader so it is set even if the result arrives at once.
	 */
	private DashboardViewHolder logHolder;

	public DashboardAdapter(Context context) {
		this.context = context;
		nameOfItems = context.getResources().getStringArray(R.array.dashboard_titles);
		nameOfButton = context.getResources().getStringArray(R.array.dashboard_button_titles);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item_list, parent, false);
		return new DashboardViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DashboardViewHolder myHolder = (DashboardViewHolder) holder;
		myHolder.tvText.setText(nameOfItems[position]);
		// Reset before the branch because a recycled holder may still have the button hidden from
		// an earlier bind.
		myHolder.btnAction.setVisibility(View.VISIBLE);
		if (position < 2) {
			myHolder.btnAction.setText(nameOfButton[position]);
		} else {
			myHolder.btnAction.setVisibility(View.GONE);
		}
		// onClick casts this tag back to int to decide which activity to open.
		myHolder.btnAction.setTag(position);
		myHolder.btnAction.setOnClickListener(this);
		// A rebound holder still holds the switches of its last bind.
		myHolder.llDashboard.removeAllViews();

		switch (position) {
			case SECTION_GENERAL_BLOCK:
				loadGeneralBlock(myHolder);
				break;
			case SECTION_BLOCKING_SHEDULE:
				loadBlockingShedule(myHolder);
				break;
			case SECTION_LOG:
				logHolder = myHolder;
				((AppCompatActivity) context).getSupportLoaderManager().initLoader(1, null, this);
				break;
		}
	}

	/**
	 * Builds the general-block card in two parts: a first LinearLayout whose children are always
	 * the all, undefined and forward switches in that order, which selectUnique relies on as
	 * indexes 0, 1 and 2, and an optional nested card holding one switch per extra block type that
	 * is on at bind time.
	 */
	private void loadGeneralBlock(final DashboardViewHolder myHolder) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View swAllBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_all_contacts, R.string.block_all, "block_all", new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// Stores the new status and, only when turned on, unchecks the conflicting
				// switches in this same card.
				blockAll(myHolder.llDashboard, isChecked);
			}
		});

		// addSwAllBlock inflates without attaching, so each row appears only through this explicit
		// addView.
		linearLayout.addView(swAllBlock);

		View swUndefBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_hidden_unknown_numbers, R.string.block_undefined_numbers, "block_undefined", new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				blockUndef(myHolder.llDashboard, isChecked);
				BlockUtils.setBlockStatus(context, "block_undefined", isChecked);
			}
		});

		linearLayout.addView(swUndefBlock);


		View swWrongBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_all_with_wrong_number, R.string.block_all_as_wrong_number, "block_forward_undefined", new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// blockForward gets the switch itself and reads its checked state from it rather
				// than from isChecked.
				blockForward(myHolder.llDashboard, buttonView);
			}
		});

		linearLayout.addView(swWrongBlock);

		myHolder.llDashboard.addView(linearLayout);

		// Reuses the card layout as a nested card; rows are added only for types whose status is
		// true now, so switching one off leaves its row visible until the card is bound again.
		View secPartView = LayoutInflater.from(context).inflate(R.layout.dashboard_item_list, myHolder.llDashboard, false);
		LinearLayout secPartLLView = (LinearLayout) secPartView.findViewById(R.id.llDashboardItemList);

		// Counts the extra rows added; zero means the nested card is never added to llDashboard.
		int counter = 0;

		if (BlockUtils.getBlockStatus(context, "block_short")) {
			// linearLayout here only supplies layout params at inflation; the row itself goes into
			// secPartLLView.
			View swShortBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_short_numbers, R.string.block_short_numbers, "block_short", new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					BlockUtils.setBlockStatus(context, "block_short", isChecked);
				}
			});
			secPartLLView.addView(swShortBlock);
			counter++;
		}

		if (BlockUtils.getBlockStatus(context, "block_non_contacts")) {
			View swNonContactsBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_numbers_not_from_contact_list, R.string.block_non_contacts, "block_non_contacts", new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					BlockUtils.setBlockStatus(context, "block_non_contacts", isChecked);
				}
			});
			secPartLLView.addView(swNonContactsBlock);
			counter++;
		}

		if (BlockUtils.getBlockStatus(context, "block_international")) {
			View swInternationalBlock = addSwAllBlock(linearLayout, R.drawable.ic_block_numbers_from_outside_country, R.string.block_international_calls, "block_international", new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					BlockUtils.setBlockStatus(context, "block_international", isChecked);
				}
			});
			secPartLLView.addView(swInternationalBlock);
			counter++;
		}

		if (BlockUtils.getBlockStatus(context, "block_silent")) {
			View swSilentBlock = addSwAllBlock(linearLayout, R.drawable.ic_action_block, R.string.block_silent_mode, "block_silent", new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					// Unlike the other extra rows, this one also changes the phone's ringer mode,
					// not only the stored status.
					blockSilent(isChecked);
				}
			});
			secPartLLView.addView(swSilentBlock);
			counter++;
		}

		// Example: with block_short and block_silent on, counter is 2, the title is
		// another_block_count formatted with 2, and the nested card is added flat and without a
		// button as child 1 of llDashboard, where selectUnique looks for it.
		if (counter > 0) {
			((TextView) secPartView.findViewById(R.id.tvTitleDashboardItemList))
					.setText(context.getResources().getString(R.string.another_block_count, counter));
			((CardView) secPartView.findViewById(R.id.cvDashboardItemList)).setCardElevation(0);
			secPartView.findViewById(R.id.btnActionDashboardItemList).setVisibility(View.GONE);
			myHolder.llDashboard.addView(secPartView);
		}

	}

	/**
	 * Turning on first asks for the auto-answer text, prefilled from the "auto_answer" preference.
	 * The status is stored and the other modes unchecked only when OK is pressed with non-empty
	 * text; otherwise the switch is set back off and the stored text cleared. Turning off stores
	 * the status at once.
	 */
	private void blockDrive(final LinearLayout llDashboard,
							final SwitchCompat swBlockDrive, final boolean isChecked) {
		if (isChecked) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(R.string.set_text_callback);

			final EditText etText = new EditText(context);
			etText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String text = preferences.getString("auto_answer", "");
			if (!text.equals("")) {
				etText.setText(text);
			} else {
				etText.setText("");
				etText.setHint("Text");
			}

			alertDialog.setView(etText);
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (etText.getText() != null && !etText.getText().toString().equals("")) {
						BlockUtils.setBlockStatus(context, "block_drive", isChecked);
						if (isChecked) {
							selectUnique(llDashboard, "block_drive");
						}
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.putString("auto_answer", etText.getText().toString()).commit();
					} else {
						swBlockDrive.setChecked(false);
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.putString("auto_answer", "").commit();
					}
				}
			});

			alertDialog.create().show();
		} else {
			BlockUtils.setBlockStatus(context, "block_drive", isChecked);
		}

	}

	/**
	 * The status is written before selectUnique, so the handlers fired by the unchecking store
	 * their own false values afterwards.
	 */
	private void blockUndef(final LinearLayout llDashboard, final boolean isChecked) {
		BlockUtils.setBlockStatus(context, "block_undefined", isChecked);
		if (isChecked) {
			selectUnique(llDashboard, "block_undefined");
		}
	}

	private void blockAll(final LinearLayout llDashboard, final boolean isChecked) {
		BlockUtils.setBlockStatus(context, "block_all", isChecked);
		if (isChecked) {
			selectUnique(llDashboard, "block_all");
		}
	}

	/**
	 * Maps typeOfBlock to the index of the first-part switch to keep, collects every other
	 * first-part switch, adds all nested-card switches unless the type is block_undefined, then
	 * unchecks them. setChecked(false) only fires a listener when the switch was on, so each
	 * switch that changes stores its own status through its handler. Example: block_all keeps
	 * index 0 and unchecks undefined, forward and every extra; block_undefined keeps index 1,
	 * unchecks all and forward, and leaves the extras as they are.
	 */
	private void selectUnique(LinearLayout llDashboard, String typeOfBlock) {
		ArrayList<SwitchCompat> sw = new ArrayList<>();
		// get first blockings part
		LinearLayout firstLinearLayout = ((LinearLayout) llDashboard.getChildAt(0));
		int unique = 0;
		if (typeOfBlock.equals("block_all")) {
			unique = 0;
		} else if (typeOfBlock.equals("block_undefined")) {
			unique = 1;
		} else if (typeOfBlock.equals("block_forward_undefined")) {
			unique = 2;
		} else if (typeOfBlock.equals("block_drive")) {
			unique = 3;
		}

		// When no first part has been built yet, there is nothing to uncheck.
		if (firstLinearLayout == null) return;
		for (int i = 0; i < firstLinearLayout.getChildCount(); i++) {
			SwitchCompat current = (SwitchCompat) firstLinearLayout.getChildAt(i).
					findViewById(R.id.swItemDashboardSwitcherLayout);
			if (i != unique) {
				sw.add(current);
			}
		}
		L.print(this, "FirstPart has - " + firstLinearLayout.getChildCount());

		// second part
		if (llDashboard.getChildCount() > 1 && !typeOfBlock.equals("block_undefined")) {
			LinearLayout secondLinearLayout = (LinearLayout) llDashboard.getChildAt(1).findViewById(R.id.llDashboardItemList);
			L.print(this, "SecondPart has - " + secondLinearLayout.getChildCount());
			for (int i = 0; i < secondLinearLayout.getChildCount(); i++) {
				sw.add((SwitchCompat) secondLinearLayout.getChildAt(i).
						findViewById(R.id.swItemDashboardSwitcherLayout));
			}
		}

		// set all checked to false
		for (SwitchCompat one :
				sw) {
			one.setChecked(false);
		}
	}

	/**
	 * This view is used to add switchers in Dashboard holder in this fragment.
	 *
	 * @param llDashboard    parent used when inflating the switcher view
	 * @param image          icon drawable shown in the circular view
	 * @param title          switcher title
	 * @param sharedPrefName name of this block in shared preference
	 * @param listener       when checking switchetr is changed will be called
	 * @return the inflated switcher view
	 */
	private View addSwAllBlock(LinearLayout llDashboard, int image, int title, String sharedPrefName,
							   CompoundButton.OnCheckedChangeListener listener) {

		// Inflated with attachToRoot false, so the caller decides which container receives the
		// row.
		View view = LayoutInflater.from(context).inflate(R.layout.item_dashboard_switcher_layout, llDashboard, false);

		int color = ThemeUtils.getColorOfCircularView(context);

		CircularContactView ccvItemDashboardSwitcherLayout = (CircularContactView) view.findViewById(R.id.ccvItemDashboardSwitcherLayout);
		ccvItemDashboardSwitcherLayout.setImageResource(image, color);
		SwitchCompat swItemDashboardSwitcherLayout = (SwitchCompat) view.findViewById(R.id.swItemDashboardSwitcherLayout);
		// The checked state is set before the listener is attached, so building a row never fires
		// the listener or writes a status.
		swItemDashboardSwitcherLayout.setChecked(BlockUtils.getBlockStatus(context, sharedPrefName));
		swItemDashboardSwitcherLayout.setText(context.getResources().getString(title));
		swItemDashboardSwitcherLayout.setOnCheckedChangeListener(listener);

		return view;
	}

	/**
	 * WrongBlockHelper is switched before the status is stored; only turning on unchecks the other
	 * modes and sends the FirebaseHelperManager event.
	 */
	private void blockForward(final LinearLayout llDashboard, View buttonView) {
		SwitchCompat sw = ((SwitchCompat) buttonView);
		boolean isChecked = sw.isChecked();
		WrongBlockHelper wrongBlockHelper = new WrongBlockHelper(context);
		if (isChecked) {
			wrongBlockHelper.changeStatusToWrong();
		} else {
			wrongBlockHelper.changeStatusToEnd();
		}
		BlockUtils.setBlockStatus(context, "block_forward_undefined", isChecked);
		if (isChecked) {
			selectUnique(llDashboard, "block_forward_undefined");
		}
		if (isChecked) {
			FirebaseHelperManager.getInstance(context).send("12", "block_all_und", "general_block");
		}
	}

	/**
	 * saveRingingMode runs before setSilentRingerMode, so whatever it records is taken while the
	 * earlier mode is still active; turning off calls restoreNormalRingingMode instead.
	 */
	private void blockSilent(boolean isChecked) {
		if (isChecked) {
			BlockUtils.saveRingingMode(context);
			BlockUtils.setSilentRingerMode(context);
			FirebaseHelperManager.getInstance(context).send("13", "block_as_silent", "general_block");
		} else {
			BlockUtils.restoreNormalRingingMode(context);
		}
		BlockUtils.setBlockStatus(context, "block_silent", isChecked);
		L.print(this, "silent mode changed to " + isChecked);
	}

	/**
	 * Runs the query on the calling thread. With 3 timings the title reads "<title> (3)". The
	 * cursor is handed to TimingAdapter and is not closed here, unless it is empty.
	 */
	private void loadBlockingShedule(DashboardViewHolder myHolder) {
		Cursor cursorTiming = context.getContentResolver().query(Const.URI_TIMING, null, null, null, null, null);
		// A null cursor and a cursor with zero rows both end in the no-schedules title, and no
		// TimingAdapter is set.
		if (cursorTiming != null && cursorTiming.getCount() != 0) {
			myHolder.tvText.setText(context.getResources().getStringArray(R.array.dashboard_titles)[SECTION_BLOCKING_SHEDULE] + " (" + cursorTiming.getCount() + ")");
			TimingAdapter timingAdapter = new TimingAdapter(context, cursorTiming);

			L.print(this, "Count of timing is - " + cursorTiming.getCount());

			myHolder.rvDashboard.setLayoutManager(new LinearLayoutManager(context));
			myHolder.rvDashboard.setAdapter(timingAdapter);
		} else {
			myHolder.tvText.setText(context.getResources().getString(R.string.no_scedules));
			if (cursorTiming != null) cursorTiming.close();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the position set in onBindViewHolder; button tags are only set on bound
		// cards.
		int pos = (int) v.getTag();
		switch (pos) {
			case SECTION_GENERAL_BLOCK:
				((MainActivity) context).getAdvPresenter().startAdvertise(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						context.startActivity(new Intent(context, AllBlockActivity.class));
					}
				});

				break;
			case SECTION_BLOCKING_SHEDULE:
				((MainActivity) context).getAdvPresenter().startAdvertise(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Same pattern as above: TimingEditActivity opens only when the presenter
						// posts a message.
						context.startActivity(new Intent(context, TimingEditActivity.class));
					}
				});
				break;
			case SECTION_LOG:
				break;
		}
	}

	@Override
	public int getItemCount() {
		return 2;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(context, Const.URI_LOG, null, null, null, orderBy);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty result hides the whole log card instead of showing an empty list.
		if (data == null || data.getCount() == 0) {
			logHolder.cvDashboard.setVisibility(View.GONE);
		} else {
			logHolder.rvDashboard.setLayoutManager(new LinearLayoutManager(context));
			logHolder.rvDashboard.setAdapter(new LogRecyclerAdapter(context, data, 0));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Looks up the five views of dashboard_item_list once per inflation; llDashboard is the
	 * container each bind clears and the section loaders refill.
	 */
	private class DashboardViewHolder extends RecyclerView.ViewHolder {

		Button btnAction;
		TextView tvText;
		RecyclerView rvDashboard;
		CardView cvDashboard;
		LinearLayout llDashboard;

		public DashboardViewHolder(View itemView) {
			super(itemView);

			tvText = (TextView) itemView.findViewById(R.id.tvTitleDashboardItemList);
			btnAction = (Button) itemView.findViewById(R.id.btnActionDashboardItemList);
			rvDashboard = (RecyclerView) itemView.findViewById(R.id.rvDashboardItemList);
			cvDashboard = (CardView) itemView.findViewById(R.id.cvDashboardItemList);
			llDashboard = (LinearLayout) itemView.findViewById(R.id.llDashboardItemList);
		}
	}

}
