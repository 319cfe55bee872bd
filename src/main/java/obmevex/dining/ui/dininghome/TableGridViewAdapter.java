/*
 * Renders each table of the dining home grid as one cell, built from a list of JSON table records.
 * getView recycles cell views through a ViewHolder stored in the view's tag, so every call first
 * resets the parts that vary between rows and then styles the cell by its DiningStatus. It also
 * checks ReserveStatus and reads the shopping-cart bill held by the application context. A table
 * whose BillID matches that bill shows the cart marker. setListItems swaps the backing list and
 * asks the grid to redraw.
 */
package obmevex.dining.ui.dininghome;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obmevex.common.Util;
import obmevex.dining.R;
import obmevex.dining.common.ObmevexAppContext;
import obmevex.dining.service.entity.DiningBill;

import org.json.JSONException;
import org.json.JSONObject;

public class TableGridViewAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater and resources and, in getView, the application context that
     * holds the shopping-cart bill.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Each element is read by key in getView: Name, Info, Info1, DiningStatus, ReserveStatus and
     * BillID through getString, and IsAdvance and IsAdvCheckout through optBoolean.
     */
    private List<JSONObject> listItems;

    public TableGridViewAdapter() {
    }

    public TableGridViewAdapter(Activity activity, List<JSONObject> data) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.setListItems(data);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns null for an index at or past the end instead of throwing.
        return i < getListItems().size() ? listItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so ids follow list order rather than any table key.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // A new cell is inflated only when there is no recycled view; its child lookups are
            // cached once in the holder.
            convertView = inflater.inflate(R.layout.dininghome_tableitem, null);
            holder = new ViewHolder();
            holder.rlTableBox = (RelativeLayout) convertView
                    .findViewById(R.id.rlTableBox);
            holder.imgStatusIcon = (ImageView) convertView
                    .findViewById(R.id.imgStatusIcon);
            holder.imgTitleIcon = (ImageView) convertView
                    .findViewById(R.id.imgTitleIcon);
            holder.txtTableName = (TextView) convertView
                    .findViewById(R.id.txtCapability);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.txtInfo1 = (TextView) convertView.findViewById(R.id.txtInfo1);
            holder.txtShoping = (TextView) convertView.findViewById(R.id.txtShoping);
            holder.txtAdvance = (TextView) convertView.findViewById(R.id.txtAdvance);

            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view keeps whatever the previous row set, so the markers, Info1 text and
        // title icon are cleared before each row is styled.
        holder.txtShoping.setVisibility(View.GONE);
        holder.txtAdvance.setVisibility(View.GONE);

        // getString throws JSONException on a missing key; the catch below then leaves the cell
        // only partly filled, with the values set before the failing key.
        JSONObject item = listItems.get(position);
        try {
            holder.txtTableName.setText(item.getString("Name"));
            holder.txtInfo.setText(item.getString("Info"));
            holder.txtInfo1.setText("");
            holder.imgTitleIcon.setImageDrawable(null);
            if ("DINING".equalsIgnoreCase(item.getString("DiningStatus"))) {
                holder.rlTableBox
                        .setBackgroundResource(R.drawable.dinghome_tableboxdin_selector);
                holder.imgStatusIcon.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.icon_table_dining));
                holder.imgTitleIcon
                        .setImageDrawable(
                                activity.getResources().getDrawable(R.drawable.icon_table_title_dining));
                // optBoolean yields false when the key is absent, so a record without IsAdvance
                // shows no advance marker.
                if (item.optBoolean("IsAdvance")) {
                    holder.txtAdvance.setVisibility(View.VISIBLE);
                    holder.txtAdvance.setText("[暂]");
                    // An advance checkout also swaps the background and removes the dining title
                    // icon set just above.
                    if (item.optBoolean("IsAdvCheckout")) {
                        holder.rlTableBox.setBackgroundResource(R.drawable.dinghome_tablebox_adv_selector);
                        holder.txtAdvance.setText("[暂结]");
                        holder.imgTitleIcon.setImageDrawable(null);

                    }
                }

                holder.txtInfo1.setText(item.getString("Info1"));
                holder.txtTableName.setTextColor(activity.getResources()
                        .getColorStateList(R.color.lightblack));
                holder.txtInfo.setTextColor(activity.getResources()
                        .getColorStateList(R.color.darkgreen));
                holder.txtInfo1.setTextColor(activity.getResources()
                        .getColorStateList(R.color.darkgreen));
                ObmevexAppContext appContext = (ObmevexAppContext) activity.getApplicationContext();
                DiningBill diningBill = appContext.getShopCartBill();
                // The cart marker shows only when a bill is held and its id equals this table's
                // BillID, ignoring case; an empty BillID never matches.
                if (diningBill != null) {
                    String billID = item.getString("BillID");
                    if (!Util.IsEmpty(billID) && billID.equalsIgnoreCase(diningBill.getBillID())) {
                        holder.txtShoping.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.rlTableBox
                        .setBackgroundResource(R.drawable.dinghome_tablebox_selector);
                holder.imgStatusIcon.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.icon_table_wait));
                holder.txtTableName.setTextColor(activity.getResources()
                        .getColorStateList(R.color.lightblack));
                holder.txtInfo.setTextColor(activity.getResources()
                        .getColorStateList(R.color.lightblack));
                holder.txtInfo1.setTextColor(activity.getResources()
                        .getColorStateList(R.color.lightblack));
            }

            // Checked after the status branch, so for a waiting, reserved table it overrides the
            // title icon and the lightblack colours that the waiting branch just set.
            if ("R".equalsIgnoreCase(item.getString("ReserveStatus"))
                    && "WAITING".equalsIgnoreCase(item
                    .getString("DiningStatus"))) {
                holder.imgTitleIcon
                        .setImageDrawable(
                                activity.getResources().getDrawable(R.drawable.icon_table_title_reserve));
                holder.txtInfo1.setText(item.getString("Info1"));
                holder.txtTableName.setTextColor(activity.getResources()
                        .getColorStateList(R.color.darkgreen));
                holder.txtInfo.setTextColor(activity.getResources()
                        .getColorStateList(R.color.darkgreen));
                holder.txtInfo1.setTextColor(activity.getResources()
                        .getColorStateList(R.color.darkgreen));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears any selected state left on a recycled cell.
        holder.rlTableBox.setSelected(false);
        return convertView;
    }

    protected class ViewHolder {
        RelativeLayout rlTableBox;
        ImageView imgStatusIcon;
        ImageView imgTitleIcon;
        TextView txtTableName;
        TextView txtInfo;
        TextView txtInfo1;
        TextView txtShoping;
        TextView txtAdvance;
        int position;
    }

    public List<JSONObject> getListItems() {
        return listItems;
    }

    /**
     * A null list is ignored and the current list kept; otherwise the list is used as given and
     * the grid refreshes.
     */
    public void setListItems(List<JSONObject> listItems) {
        if (listItems != null) {
            this.listItems = listItems;
            notifyDataSetChanged();
        }
    }
}
