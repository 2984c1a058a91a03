/*
 * Localized server title and message in four languages; both getters pick the same language from
 * the default locale.
 */
package kr.cysavik.photoping.android.model;

import java.util.Locale;

import lombok.Data;

@Data
public class ServerMessage {
	private String titleEn;
	private String titleJa;
	private String titleKo;
	private String titleZh;
	
	private String messageEn;
	private String messageJa;
	private String messageKo;
	private String messageZh;
	
	public String getTitle() {
		Locale locale = Locale.getDefault();
		
		// Matches only ko_KR, ja_JP and zh_CN exactly; every other locale, including other Chinese
		// regions, gets the English text.
		if (Locale.KOREA.equals(locale)) {
			return titleKo;
		}
		
		if (Locale.JAPAN.equals(locale)) {
			return titleJa;
		}
		
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return titleZh;
		}
		
		return titleEn;
	}
	
	public String getMessage() {
		Locale locale = Locale.getDefault();
		
		// Uses the same locale choice as getTitle, so for one default locale the title and message
		// come in one language.
		if (Locale.KOREA.equals(locale)) {
			return messageKo;
		}
		
		if (Locale.JAPAN.equals(locale)) {
			return messageJa;
		}
		
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return messageZh;
		}
		
		return messageEn;
	}
}
