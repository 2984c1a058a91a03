/*
 * Search entry data with per-language names; getName picks one by the default locale.
 */
package kr.cysavik.photoping.android.model;

import java.util.Locale;

import lombok.Data;

@Data
public class SearchInfo {
	private long id;
	
	private String nameKo;
	private String nameEn;
	private String nameJa;
	private String nameZh;
	
	private String keyword;
	
	private Photo coverPhoto;

	public String getName() {
		Locale locale = Locale.getDefault();
		
		// Locale.equals needs language and country to match exactly, so a Korean locale without a
		// region falls through to nameEn.
		if (Locale.KOREA.equals(locale)) {
			return nameKo;
		}
		
		if (Locale.JAPAN.equals(locale)) {
			return nameJa;
		}
		
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return nameZh;
		}
		
		return nameEn;
	}
}
