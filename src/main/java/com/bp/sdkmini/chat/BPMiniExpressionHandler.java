/*
 * Maps bracketed text codes to expression images and renders them into a TextView as image spans.
 * expressionChar and expressionImages are parallel 49-entry arrays, so an index into one picks the
 * matching entry in the other. firstExpressions and secondExpressions split the same images into
 * two pages, each ending with the blank entry. parseExpressions scans the text and looks up each
 * code's index in the map, and handleBiaoQing appends the matching span.
 */
package com.bp.sdkmini.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bp.sdkmini.R;

import java.util.HashMap;

public class BPMiniExpressionHandler {
	
	private final int[] expressionImages = { R.drawable.bp_ha_ha,
			R.drawable.bp_wx, R.drawable.bp_simper, R.drawable.bp_lovely,
			R.drawable.bp_gladeye, R.drawable.bp_se, R.drawable.bp_throwkiss,
			R.drawable.bp_qinqin, R.drawable.bp_napp, R.drawable.bp_wl,
			R.drawable.bp_xx, R.drawable.bp_trap_eye, R.drawable.bp_ts,
			R.drawable.bp_disdain, R.drawable.bp_sinistersmile,
			R.drawable.bp_coldsweat, R.drawable.bp_sw, R.drawable.bp_sad,
			R.drawable.bp_zk, R.drawable.bp_liuhan, R.drawable.bp_awkward,
			R.drawable.bp_xd, R.drawable.bp_feelill, R.drawable.bp_tear,
			R.drawable.bp_cry, R.drawable.bp_risus, R.drawable.bp_zm,
			R.drawable.bp_bai, R.drawable.bp_horror, R.drawable.bp_shengqi,
			R.drawable.bp_angre, R.drawable.bp_sz, R.drawable.bp_cold,
			R.drawable.bp_z, R.drawable.bp_bad, R.drawable.bp_ok,
			R.drawable.bp_qt, R.drawable.bp_shitou, R.drawable.bp_scissors,
			R.drawable.bp_palm, R.drawable.bp_fabric, R.drawable.bp_applaud,
			R.drawable.bp_muscle, R.drawable.bp_no, R.drawable.bp_shut,
			R.drawable.bp_t_shirt, R.drawable.bp_xz, R.drawable.bp_golf,
			R.drawable.bp_bai };
	
	
	public final int[] firstExpressions = { R.drawable.bp_ha_ha,
		R.drawable.bp_wx, R.drawable.bp_simper, R.drawable.bp_lovely,
		R.drawable.bp_gladeye, R.drawable.bp_se, R.drawable.bp_throwkiss,
		R.drawable.bp_qinqin, R.drawable.bp_napp, R.drawable.bp_wl,
		R.drawable.bp_xx, R.drawable.bp_trap_eye, R.drawable.bp_ts,
		R.drawable.bp_disdain, R.drawable.bp_sinistersmile,
		R.drawable.bp_coldsweat, R.drawable.bp_sw, R.drawable.bp_sad,
		R.drawable.bp_zk, R.drawable.bp_liuhan, R.drawable.bp_awkward,
		R.drawable.bp_xd, R.drawable.bp_feelill, R.drawable.bp_tear,
		R.drawable.bp_cry, R.drawable.bp_risus, R.drawable.bp_zm,
		R.drawable.bp_bai};
	
	
	public final int[] secondExpressions = { R.drawable.bp_horror, R.drawable.bp_shengqi,
		R.drawable.bp_angre, R.drawable.bp_sz, R.drawable.bp_cold,
		R.drawable.bp_z, R.drawable.bp_bad, R.drawable.bp_ok,
		R.drawable.bp_qt, R.drawable.bp_shitou, R.drawable.bp_scissors,
		R.drawable.bp_palm, R.drawable.bp_fabric, R.drawable.bp_applaud,
		R.drawable.bp_muscle, R.drawable.bp_no, R.drawable.bp_shut,
		R.drawable.bp_t_shirt, R.drawable.bp_xz, R.drawable.bp_golf,
		R.drawable.bp_bai };
	
	/**
	 * Each code is four chars, "[" plus two characters plus "]", which parseExpressions relies on
	 * when it cuts four characters; "[空白]" appears at both index 27 and index 48.
	 */
	private String[] expressionChar = {"[哈哈]","[微笑]","[憨笑]","[可爱]","[媚眼]",
									   "[色色]","[飞吻]","[亲亲]","[发呆]","[无奈]",
									   "[嘻嘻]","[挤眼]","[吐舌]","[鄙视]","[奸笑]",
									   "[冷汗]","[失望]","[悲伤]","[抓狂]","[流汗]",
									   "[尴尬]","[吓到]","[难受]","[流泪]","[大哭]",
									   "[大笑]","[折磨]","[空白]","[惊悚]","[生气]",
									   "[愤怒]","[睡着]","[感冒]","[赞美]","[差劲]",
									   "[好的]","[拳头]","[石头]","[剪刀]","[布手]",
									   "[击掌]","[鼓掌]","[肌肉]","[不行]","[合什]",
									   "[踢恤]","[皮鞋]","[高球]","[空白]"};
	
	private Context context = null;
	/**
	 * Maps each code to its index; "[空白]" is put twice, so it keeps index 48, which shows the same
	 * bp_bai image as index 27.
	 */
	private HashMap<String, Integer> expressionsMap = new HashMap<String, Integer>();
	
	public BPMiniExpressionHandler(Context context) {
		this.context = context;
		initExpressionMap();
	}
	
	
	private void initExpressionMap() {
		// The map is a fresh instance field, so this check always passes and the map is filled
		// once per handler.
		if (expressionsMap.isEmpty()) {
			int length = expressionChar.length;
           for(int i=0; i<length; i++) {
        	   expressionsMap.put(expressionChar[i], i);
           }
		}
	}
	
	// 将指定位置的表情图片追加到TextView
	public void handleBiaoQing(TextView textView,int position) {
			// Indexes above 48 are ignored, while a negative index throws from the array access.
			if (position <= 48) {
				SpannableString ss = new SpannableString(expressionChar[position]); //得到要显示图片的表情
				
				//用资源ID得到Drawable实例表情
				Drawable drawSmiley = context.getResources().getDrawable(expressionImages[position]); 
				//定义一个矩形，用来定义Drawable的大小
				drawSmiley.setBounds(0, 0, textView.getLayoutParams().height + 48, textView.getLayoutParams().height + 48);
				// The bounds above make the image the TextView's layout height plus 48 pixels on
				// each side; for example, a height of 40 gives an 88 by 88 image, and WRAP_CONTENT
				// (-2) gives 46.
				ImageSpan span = new ImageSpan(drawSmiley, ImageSpan.ALIGN_BOTTOM);
				//把Drawable加入表情，加到样式中
				ss.setSpan(span, 0, expressionChar[position].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//加到编辑框上
				textView.append(ss);
	
			}
		
	}
	
	
// 解析表情
	public void parseExpressions(TextView textView,String text) {
		// Example: "hi[哈哈]!" appends "hi", then the 哈哈 image, then "!"; "[x]" cuts only three
		// characters, finds no code, and appends "[" and then "x]".
		String rest = text;
		// Each pass either emits the text before "[", consumes a four-character code or emits the
		// "[" alone, so the loop always shortens the text and ends.
		while (rest.contains("[") && rest.contains("]")) {
			// The loop tests for a "]" anywhere, not only after the "[", so "a]b[" enters once,
			// appends "a]b", and the lone "[" is appended after the loop.
			int index = rest.indexOf("[");
			if (index > 0) { // 解决当前文字前有“[”符号
				
				String preText = rest.substring(0, index);
				textView.append(preText);
				// 重新截取
				rest = rest.substring(index);
				
			} else {
				// 剩余文字不足4个字符时只截取到末尾
				int end = Math.min(index + 4, rest.length());
				String expressions = rest.substring(index,end);
				
				// Without a code here the "[" is plain text, and a code may start right after it.
				if (expressionsMap.containsKey(expressions)) {
				
					int ePosition = expressionsMap.get(expressions);
					handleBiaoQing(textView, ePosition);
					rest = rest.substring(end);
					
				} else {
					textView.append("[");
					rest = rest.substring(1);
				}
			}

		}

		textView.append(rest);

	}
	
	
	public int[] getExpressionData(int index) {
		// Returns page 1 or 2 of the expression grid; any other index returns null.
		if(index == 1) {
			return firstExpressions;
		} else if(index == 2) {
			return secondExpressions;
		}
		return null;
		
	}
	
	
	/**
	 * Returns true as soon as any code occurs anywhere in the text; a null text throws.
	 */
	public boolean containsExpression(String text) {
		boolean result = false;
		int length = expressionChar.length;
		for(int i = 0;i<length;i++) {
			String expressions = expressionChar[i];
			if(text.contains(expressions)) {
				result = true;
				break;
			}
		}
		
		return result;
	}

}
