package kr.cysavik.photoping.android.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText within maxLine visible lines by trimming text typed past the limit.
 */
public class LimitedLineTextWatcher implements TextWatcher{

	private int maxLine;
	private EditText editText;
	
	public LimitedLineTextWatcher(int maxLine, EditText editText) {
		this.maxLine = maxLine;
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Over the limit, the final character of the whole text is dropped and the cursor moved to the
	 * end; setText calls this method again until the text fits.
	 */
	public final void afterTextChanged(Editable s) {
		if (editText.getLineCount() > maxLine) {
			CharSequence edited = s.subSequence(0, s.length() -1);
			editText.setText(edited);
			editText.setSelection(edited.length());
		}
	}
}
