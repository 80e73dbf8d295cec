package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privirio.R;
import com.privirio.view.PopupHelper;

/**
 * A list of menu items in a popup under an anchor view. A tap on an item closes the popup and
 * hands the item's position to the listener.
 */
public class ActionMenuPopup extends PopupWindow implements View.OnClickListener {

    private final VideoActionHelper.ItemClickListener listener;

    public ActionMenuPopup(Context context, int[] itemTitles, VideoActionHelper.ItemClickListener listener) {
        // Focusable, so the popup takes touches and the back key while it shows.
        super(LayoutInflater.from(context).inflate(R.layout.popup_action_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        // The layout's root must be a ViewGroup. The items are added to it in array order.
        ViewGroup list = (ViewGroup) getContentView();
        for (int i = 0; i < itemTitles.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_action_menu, list, false);
            item.setText(itemTitles[i]);
            // The tag holds the item's index in itemTitles, which onClick reads back as the
            // position.
            item.setTag(i);
            item.setOnClickListener(this);
            list.addView(item);
        }
        // A background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the popup under the anchor; PopupHelper.dismissPopup closes it.
     */
    public void show(View anchor) {
        // Registered before showing, so PopupHelper can close it from elsewhere.
        PopupHelper.setPopupWindow(this);
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before the listener runs.
        dismiss();
        listener.onItemClick(this, (Integer) v.getTag());
    }
}
