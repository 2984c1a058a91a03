/*
 * Records one user's vote score on one wiki entry.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class WikiVote {
    private long wikiId;
    private long userId;
    private int voteScore;
}
