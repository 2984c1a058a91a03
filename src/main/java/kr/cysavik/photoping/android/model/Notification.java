/*
 * Keeps notification settings as an int bitmask, one bit per NotificationType at its flagValue
 * position, and copies each bit into that constant's checked field. Enum constants are single
 * shared objects, so checked reflects the mask last set on any Notification instance.
 */
package kr.cysavik.photoping.android.model;

import kr.cysavik.photoping.android.util.GZLog;
import lombok.Getter;

public class Notification {
	@Getter	private int flag;
	private NotificationType[] noticeTypes = NotificationType.values();
	
	public void setFlag(int flag) {
		this.flag = flag;
		setNotificationFlags(this.flag);
	}

	public void setNotificationFlags(int flag) {
		GZLog.d("flag value: " + flag);
		
		// 각 알림 종류의 비트가 켜져 있는지 확인한다.
		for (NotificationType noticeType : noticeTypes) {
			// Tests a bit by shifting it down to position 0. For example, flag 10 (binary 1010)
			// marks POPULAR and COMMENT checked and every other type unchecked.
			if (((flag >>> noticeType.getFlagValue()) & 1) != 0x00) {
				noticeType.checked = true;
			} else {
				noticeType.checked = false;
			}
			
			GZLog.d(noticeType.name() + ": " + noticeType.checked);
		}
	}
	
	public boolean getNotificationFlag(String name) {
		NotificationType type = NotificationType.valueOf(name);
		
		return type.checked;
	}
	
	/**
	 * Sets or clears one bit, then calls setFlag so the checked fields follow the new mask;
	 * valueOf throws for an unknown name.
	 */
	public void changeFlag(boolean checked, String name) {
		NotificationType type = NotificationType.valueOf(name);
		
		if (checked) {
			this.flag = this.flag | (1 << type.getFlagValue());
		} else {
			this.flag = this.flag & ~(1 << type.getFlagValue());
		}
		
		this.setFlag(this.flag);
	}

	public enum NotificationType {
		NOTICE(0, false),
		
		POPULAR(1, false),
		LIKE(2, false),
		COMMENT(3, false),
		
		FOLLOW(4, false),
		FAN(5, false),
		
		CHAT(6, false),
		MESSAGE(7, false);
		
		private int flagValue;
		boolean checked;
		
		private NotificationType(int flagValue, boolean checked) {
			this.flagValue = flagValue;
			this.checked = checked;
		}

		public int getFlagValue() {
			return flagValue;
		}
		
		public boolean isChecked() {
			return checked;
		}
	}
}
