/*
 * Filters an EditText so it keeps only the characters listed in digits, and can refresh a label
 * with a byte count for the filtered text. beforeTextChanged snapshots the text, and
 * afterTextChanged compares against that snapshot so the call re-entered through its own setText
 * returns early once filtering removes nothing more.
 */
package com.quavaria.bluetoothcommunication.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.R;

public class MyTextWatcher implements TextWatcher {
	private EditText editText;

	private TextView mTv;
	private String isKind;
	private String tmp = "";
	private String digits = "abcdef";

	private Context mContext;
	public MyTextWatcher(EditText editText,String digits){
		this.editText=editText;
		this.digits=digits;

	}

	public MyTextWatcher(EditText editText,String digits,TextView mTv){
		this.editText=editText;
		this.digits=digits;

	}
	public MyTextWatcher(EditText editText,String digits,TextView mTv,
			String isKind, Context mContext) {
		this.editText=editText;
		this.digits=digits;
		this.mTv=mTv;
		this.isKind = isKind;
		this.mContext=mContext;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		tmp = s.toString();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.equals(tmp)) {
			return;
		} else {
			StringBuffer sb = new StringBuffer();
			 for (int i = 0; i < str.length(); i++) {   
                 if (digits.indexOf( str.charAt(i) )>=0) {   
                     sb.append(str.charAt(i)); 
                 }   
             }   
			tmp = sb.toString();
			
			editText.setText(tmp);
			
			// Places the cursor after the last kept character, since the text was just replaced
			// wholesale.
			editText.setSelection(tmp.length());
			Log.v("qh", "10:"+isKind);
			// mTv, isKind and mContext are set only by the five-argument constructor; otherwise
			// the text is filtered with no label update.
			if(mTv != null){
				if (isKind != null) {
					// isKind chooses which string resource prefixes the length shown; an unmatched
					// kind leaves the label as it was.
					if(isKind.equals("is_key_set_title_t")){
						mTv.setText(mContext.getString(R.string.is_character_set)+GattAttributes.getLength(tmp.length())+".0 Bytes");
					}else if(isKind.equals("is_title_press_data_t")){
						mTv.setText(mContext.getString(R.string.is_press_title)+GattAttributes.getLength(tmp.length())+".0 Bytes");
					}else if(isKind.equals("is_tx_t")){
						mTv.setText(mContext.getString(R.string.is_byte_tx)+GattAttributes.getLength(tmp.length())+".0 Bytes");
					}
				}
			}

			editText.invalidate();
		}
	}

}
