/*
 * Holds a user's settings for one idol member; getDefault sets only the id, leaving favorite 0 and
 * the alarm off.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserIdolMemberStat {
    private long memberId;
    private int favorite;
    private boolean receiveBirthdayAlarm;

    public UserIdolMemberStat(long memberId) {
        this.memberId = memberId;
    }

    public static UserIdolMemberStat getDefault(final long memberId) {
        return new UserIdolMemberStat(memberId);
    }
}
