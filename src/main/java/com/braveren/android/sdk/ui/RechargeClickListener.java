/*
 * Handles the recharge button. It hides the keyboard and checks the entered amount with
 * RechargeActivity.isPayable, then either asks for confirmation in a dialog or resets the amount
 * fields and explains the minimum. The confirmation text depends on payType, and wallet payment
 * (type 9) is first checked against the displayed balance.
 */
package com.braveren.android.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import com.braveren.android.sdk.util.DialogUtil;

class RechargeClickListener implements View.OnClickListener {
	final RechargeActivity activity;
	RechargeClickListener(RechargeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Cleared only by the wallet branch when the balance is short; in that case a dialog
		// pointing to wallet recharge replaces the confirm dialog.
		boolean confirm = true;
		activity.hideKeyboard(activity);
	    String message;
	    if (RechargeActivity.isPayable(activity, activity.amount))
	    {
	      message = "充值金额:" + activity.amount + "元";
	      float balance;
	      float payAmount;
	      switch (activity.payType)
	      {
	      default:
	        message = "充值金额:" + activity.amount + "元";
	        break;
	      case 0:
	      case 1:
	        message = "充值金额：" + activity.amount + "元, 请确认您的支付宝余额大于充值金额,否则请您先充值到余额宝！储蓄卡或信用卡支付，单笔限额500元，每日限额500元，每月限额500元";
	        break;
	      case 9:
	    	  
	    	  String amountText =activity.amountInput.getText().toString() ;
	    	  String balanceText =activity.balanceText.getText().toString() ;
	    	  // Strips the currency unit, spaces, the balance prefix and the unknown marker from
	    	  // the label so only the number remains; an unknown balance ends up empty and counts
	    	  // as 0.
	    	  balanceText = balanceText.replace("元", "").replace(" ", "").replace("您的钱包余额为:", "").replace("未知", ""); 
	    	 if(!TextUtils.isEmpty(balanceText))
	    		 balance= Float.valueOf(balanceText);
	    	 else
	    		 balance = 0;
	    	 if(!TextUtils.isEmpty(amountText))
	        	 payAmount= Float.valueOf(amountText);
	        else
	        	 payAmount = 0;
	    	  if( balance < payAmount)
	    	    {
	    		  DialogUtil.showDialog(activity, "请先充值到钱包", "对不起，您的钱包余额不够,请到充值到钱包", android.R.drawable.ic_dialog_alert, new WalletRechargeListener(this), null, false);
	    	        confirm = false;
	    	    }
	        break;
	      }

	      if (confirm)
	          DialogUtil.showDialog(activity, "确认支付", message, activity.payIconId, new ConfirmPayListener(this), null, true);
	    }else{
	    	 activity.amountInput.setText("");
	     	 activity.amountTip.setText("");
	    	if ((activity.getUserName().equals("demo_user1"))&&(activity.getPassword().equals("PASSWORD_PLACEHOLDER_1")) || (activity.getUserName().equals("demo_user2"))&&(activity.getPassword().equals("PASSWORD_PLACEHOLDER_2")))
	    	{
	    		DialogUtil.showMessage(activity,"单次充值最低0.01元起，请重新输入金额");
	    	}
	    	else
	    	{
	    		DialogUtil.showMessage(activity,"单次充值最低10元起，请重新输入金额");
	    	}
	    }
	}

}
