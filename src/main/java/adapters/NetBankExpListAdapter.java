/*
 * Feeds an ExpandableListView with net-banking groups and their bank children, each child showing
 * a name and a logo from StaticDataModel.IMAGES_BASE_URL plus its image path. The constructor
 * keeps two separate copies of the group list: groups, which every getter reads, and
 * back_up_groups, the full set that filterData rebuilds from. Filtering fills groups with new
 * group objects that hold only the matching children, so the models in back_up_groups are not
 * modified by it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.R;

import datamodels.NetBankingChild;
import datamodels.NetBankingGroupModel;
import datamodels.StaticDataModel;

import java.util.ArrayList;

public class NetBankExpListAdapter extends BaseExpandableListAdapter {


    private Context context;
    private ArrayList<NetBankingGroupModel> groups;
    private ArrayList<NetBankingGroupModel> Group_List=new ArrayList<NetBankingGroupModel>();
    private ArrayList<NetBankingGroupModel> back_up_groups;

    /**
     * Both lists are separate copies, so filtering never empties or alters the caller's list.
     */
    public NetBankExpListAdapter(Context context, ArrayList<NetBankingGroupModel> groups) {
        this.context = context;
        this.groups = new ArrayList<NetBankingGroupModel>();
        this.groups.addAll(groups);

        back_up_groups = new ArrayList<NetBankingGroupModel>();
        back_up_groups.addAll(groups);
    }

    /**
     * Children come from the item list of the group at this position in the currently filtered
     * groups, the same source getChildrenCount uses.
     */
    public Object getChild(int groupPosition, int childPosition) {

        ArrayList<NetBankingChild> chList = groups.get(groupPosition).getItems();

        return chList.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {

        // Child and group ids are only positions; they stay stable only while the filtered data
        // does not change, so hasStableIds says false.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        NetBankingChild child = (NetBankingChild) getChild(groupPosition, childPosition);

        // convertView is reused when supplied, so the name and logo are set on every call to
        // overwrite what the previous row showed.
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_netbanking_child,
                    null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.netbaning_bank_name);
        ImageView iv = (ImageView) convertView.findViewById(R.id.netbaning_bank_logo);
        tv.setText(child.getName().toString());

        String bank_code_image_url = StaticDataModel.IMAGES_BASE_URL + child.getImage_Path();

        // The net_bank_icon placeholder shows until the bank logo loads.
        Glide
                .with(context)
                .load(bank_code_image_url)
                .dontAnimate()
                .placeholder(R.drawable.net_bank_icon)
                .into(iv);



        return convertView;
    }

    public int getChildrenCount(int groupPosition)
    {

        ArrayList<NetBankingChild> chList = groups.get(groupPosition).getItems();
        return chList.size();

    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount()
    {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows show only the group name. The expansion state is not used.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NetBankingGroupModel group = (NetBankingGroupModel) getGroup(groupPosition);

        if (convertView == null)
        {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.item_netbanking_group, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        tv.setText(group.getName());

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets child taps reach the list's child click listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Keeps only the banks whose name matches the query, grouped as before
    public ArrayList<NetBankingGroupModel> filterData(String query) {

        // toLowerCase() with no argument uses the default locale.
        query = query.toLowerCase();
        // The list returned below is this same groups object, so changes a caller makes to it also
        // change what the list shows.
        groups.clear();
        if (query.isEmpty())
        {
            groups.addAll(back_up_groups);
        }
        else
        {

            for(NetBankingGroupModel nbGroup: back_up_groups)
            {
                ArrayList<NetBankingChild> nbChild =nbGroup.getItems();
                ArrayList<NetBankingChild> newnbChild =new ArrayList<NetBankingChild>();
                for(NetBankingChild child:nbChild)
                {
                    // The query is already lowercase, so the second test makes the match
                    // case-insensitive. The first test only matches names that already contain the
                    // lowercase text.
                    if (child.getName().contains(query) || child.getName().toLowerCase().contains(query))
                    {
                        newnbChild.add(child);
                    }
                }
                // Groups with no matching bank are left out. For example, "Bank" becomes "bank",
                // and a group with children "First Bank" and "Credit Union" comes back as a new
                // group of the same name holding only "First Bank".
                if(newnbChild.size()>0)
                {
                    NetBankingGroupModel nbGroups =new NetBankingGroupModel();
                    nbGroups.setName(nbGroup.getName());
                    nbGroups.setItems(newnbChild);
                    groups.add(nbGroups);
                }
            }

        }
        notifyDataSetChanged();
        return groups;
    }

}
