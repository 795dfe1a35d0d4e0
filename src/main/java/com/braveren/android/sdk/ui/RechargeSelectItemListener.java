/*
 * Maps a tap in the recharge type list to a pay type index. The label at the tapped position in
 * RechargeSelectActivity.displayedPayTypes is compared with entries 0 through 9 of
 * RechargeOptions.payTypeNames, and a match opens the recharge screen with that index.
 */
package com.braveren.android.sdk.ui;

import android.view.View;
import android.widget.AdapterView;
import com.braveren.android.sdk.util.RechargeOptions;

class RechargeSelectItemListener implements AdapterView.OnItemClickListener {
	final RechargeSelectActivity activity;
	RechargeSelectItemListener(RechargeSelectActivity activity){
		this.activity = activity;
	}
    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
    	// The position indexes the displayed list, not payTypeNames, so the list may show a subset
    	// or a different order and the index still comes from the name; a label that matches no
    	// entry opens nothing.
    	String s = RechargeSelectActivity.displayedPayTypes.get(position);
        // Every branch is checked with no else, so a name that appeared twice in payTypeNames
        // would fire openRecharge once per matching index.
        if(RechargeOptions.payTypeNames[0].equals(s))
            RechargeSelectActivity.openRecharge(activity, 0);
        if(RechargeOptions.payTypeNames[1].equals(s))
            RechargeSelectActivity.openRecharge(activity, 1);
        if(RechargeOptions.payTypeNames[2].equals(s))
            RechargeSelectActivity.openRecharge(activity, 2);
        if(RechargeOptions.payTypeNames[3].equals(s))
            RechargeSelectActivity.openRecharge(activity, 3);
        if(RechargeOptions.payTypeNames[4].equals(s))
            RechargeSelectActivity.openRecharge(activity, 4);
        if(RechargeOptions.payTypeNames[5].equals(s))
            RechargeSelectActivity.openRecharge(activity, 5);
        if(RechargeOptions.payTypeNames[6].equals(s))
            RechargeSelectActivity.openRecharge(activity, 6);
        if(RechargeOptions.payTypeNames[7].equals(s))
            RechargeSelectActivity.openRecharge(activity, 7);
        if(RechargeOptions.payTypeNames[8].equals(s))
            RechargeSelectActivity.openRecharge(activity, 8);
        if(RechargeOptions.payTypeNames[9].equals(s))
            RechargeSelectActivity.openRecharge(activity, 9);
    }

}
