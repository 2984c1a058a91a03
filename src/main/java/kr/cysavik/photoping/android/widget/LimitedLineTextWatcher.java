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
	private int insertEnd;
	
	public LimitedLineTextWatcher(int maxLine, EditText editText) {
		this.maxLine = maxLine;
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		insertEnd = start + count;
	}
	
	/**
	 * Over the limit, the last character of the latest change is dropped and the cursor stays at the
	 * edit; the deletion calls this method again until the text fits.
	 */
	public final void afterTextChanged(Editable s) {
		if (editText.getLineCount() > maxLine && insertEnd > 0 && insertEnd <= s.length()) {
			s.delete(insertEnd - 1, insertEnd);
		}
	}
}
