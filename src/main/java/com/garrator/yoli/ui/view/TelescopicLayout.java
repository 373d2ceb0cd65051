/*
 * Expandable picker for a smart-alarm interval of 0, 15, 30, 45 or 60 minutes. The constructor
 * inflates telescopic_layout_alarm into this view and reads the starting selection.
 * onFinishInflate then finds the header, the item container and the five TelescopicItem rows,
 * checks the saved choice and wires one shared click listener. Clicking the header toggles the
 * container between full and zero height. Clicking a row checks only that row, collapses the list
 * through a simulated header click and reports the row's minutes to the OnItemSelectedListener.
 */
package com.garrator.yoli.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrator.yoli.R;
import com.garrator.yoli.utils.PrefsUtils;

import java.util.ArrayList;

public class TelescopicLayout extends FrameLayout {
    /**
     * Minute values, used both as the stored selection and as the interval passed to the listener.
     */
    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_FIFTEEN = 15;
    public static final int ITEM_THIRTY = 30;
    public static final int ITEM_FORTY_FIVE = 45;
    public static final int ITEM_SIXTY = 60;
    private static final String TAG = "TelescopicView";
    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout header;
    private LinearLayout container;
    private ImageView statusImage;
    /**
     * Starts false, so onFinishInflate shows the unfold icon and a zero-scaled container.
     */
    private boolean expanded = false;

    private TelescopicItem itemNothing;
    private TelescopicItem itemFifteen;
    private TelescopicItem itemThirty;
    private TelescopicItem itemFortyFive;
    private TelescopicItem itemSixty;
    /**
     * Current choice in minutes, which applySelectedItem maps to a row.
     */
    private int selectedMinutes;

    /**
     * Rows in a fixed order, filled in onFinishInflate. selectItem walks this list to check one
     * row and clear the rest.
     */
    private ArrayList<TelescopicItem> items;
    private View.OnClickListener clickListener;

    private OnItemSelectedListener listener;
    public TelescopicLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (RelativeLayout)findViewById(R.id.smart_alarm_header);
        itemNothing = (TelescopicItem) this.findViewById(R.id.item_nothing);
        itemFifteen = (TelescopicItem) this.findViewById(R.id.item_fifteen);
        itemThirty = (TelescopicItem) this.findViewById(R.id.item_thirty);
        itemFortyFive = (TelescopicItem) this.findViewById(R.id.item_forty_five);
        itemSixty = (TelescopicItem) this.findViewById(R.id.item_sixty);
        container = (LinearLayout) this.findViewById(R.id.ll_smart_alarm_container);
        // With the pivot at the top-left, scaling Y to 0 collapses the container toward its top
        // edge rather than its centre.
        container.setPivotX(0f);
        container.setPivotY(0f);
        statusImage = (ImageView) header.findViewById(R.id.smart_alarm_items_status);
        statusImage.setImageResource(expanded ? R.drawable.collapse : R.drawable.unfold);
        container.setScaleY(expanded ? 1f : 0f);
        // items is created in the constructor's initialize call, which runs before
        // onFinishInflate, so the list already exists here.
        items.add(itemNothing);
        items.add(itemFifteen);
        items.add(itemThirty);
        items.add(itemFortyFive);
        items.add(itemSixty);

        // Usually runs before setOnCheckChangeListener, so the initial selection is shown on
        // screen but not reported.
        applySelectedItem();

        /**
         * 展开和收起的点击事件
         */
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int interval = -1;
                switch (v.getId()) {
                    case R.id.smart_alarm_header:
                        //两种箭头的切换
                        statusImage.animate().rotationBy(180).setDuration(0);
                        //两种布局的显示
                        if (expanded) {
                            container.animate().setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0f).setDuration(0);
                        } else {
                            container.animate().setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(1f).setDuration(0);
                        }
                        // Flipped only after the animation is chosen, so the branch above reads
                        // the state from before this click.
                        expanded = !expanded;
                        break;
                    case R.id.item_nothing:
                        selectItem(itemNothing);
                        interval = 0;
                        // The nested header click runs this listener again with interval -1, so it
                        // reports nothing. Only this outer call notifies the listener.
                        header.performClick();
                        break;
                    case R.id.item_fifteen:
                        selectItem(itemFifteen);
                        interval = 15;
                        header.performClick();
                        break;
                    case R.id.item_thirty:
                        selectItem(itemThirty);
                        interval = 30;
                        header.performClick();
                        break;
                    case R.id.item_forty_five:
                        selectItem(itemFortyFive);
                        interval = 45;
                        header.performClick();
                        break;
                    case R.id.item_sixty:
                        selectItem(itemSixty);
                        interval = 60;
                        header.performClick();
                        break;
                }
                // -1 marks a header click, which has no interval to report.
                if (interval != -1) {
                    if (listener != null) {
                        listener.onItemSelected(interval);
                    }
                }
            }
        };
        header.setOnClickListener(clickListener);
        itemNothing.setOnClickListener(clickListener);
        itemFifteen.setOnClickListener(clickListener);
        itemThirty.setOnClickListener(clickListener);
        itemFortyFive.setOnClickListener(clickListener);
        itemSixty.setOnClickListener(clickListener);
    }

    public void setCurrentSelectedItem(int selectedItem) {
        // Only stores the value. The rows change the next time applySelectedItem runs, and
        // onFinishInflate calls it once.
        selectedMinutes = selectedItem;
    }


    public void setOnCheckChangeListener(OnItemSelectedListener l) {
        listener = l;
    }

    public TelescopicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        // The starting choice comes from PrefsUtils under the smart-alarm key, with ITEM_THIRTY
        // passed as the fallback argument.
        selectedMinutes = PrefsUtils.getInt("sp_smart_alarm_selected", ITEM_THIRTY);
        inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated layout its child, so the ids looked up in
        // onFinishInflate resolve inside it.
        inflater.inflate(R.layout.telescopic_layout_alarm, this, true);
        items = new ArrayList<TelescopicItem>();
    }

    public TelescopicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    public void applySelectedItem() {
        int selectedItem;
        switch (selectedMinutes) {
            case ITEM_NOTHING:
                selectItem(itemNothing);
                selectedItem = ITEM_NOTHING;
                break;
            case ITEM_FIFTEEN:
                selectItem(itemFifteen);
                selectedItem = ITEM_FIFTEEN;
                break;
            case ITEM_THIRTY:
                selectItem(itemThirty);
                selectedItem = ITEM_THIRTY;
                break;
            case ITEM_FORTY_FIVE:
                selectItem(itemFortyFive);
                selectedItem = ITEM_FORTY_FIVE;
                break;
            case ITEM_SIXTY:
                selectItem(itemSixty);
                selectedItem = ITEM_SIXTY;
                break;
            // An unknown value, such as 20, checks no row but still reports ITEM_THIRTY to the
            // listener.
            default:
                selectedItem = ITEM_THIRTY;
                break;
        }
        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    private void selectItem(TelescopicItem item) {
        for (TelescopicItem telescopicItem : items) {
            if (telescopicItem == item) {
                telescopicItem.setChecked(true);
            } else {
                telescopicItem.setChecked(false);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int interval);
    }
}
