package kr.cysavik.photoping.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolGroupRank;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.ItemHot;
import kr.cysavik.photoping.android.model.Megaphone;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.SearchInfo;
import kr.cysavik.photoping.android.model.ServerMessage;
import kr.cysavik.photoping.android.model.UpdateInfo;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.model.UserIdolMemberStat;
import kr.cysavik.photoping.android.module.RootFragmentActivity;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.Tuples.Tuple2;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.springframework.http.HttpMethod;

/**
 * A single instance is shared across the app. It holds the request state, the cached idol metadata
 * and every preference read and write.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CentralRepository {

    /*
     * State Variable
     */
    private String currentFragmentTag;
    private String currentRequestUrl;
    private String currentNextRequestKey;
    private HttpMethod currentRequestHttpMethod;

    private Map<String, Map<String, String>> nextRequestKeyWrapperMap;

    public static int maxTextureSize;

    public static YouTubePlayer youtubePlayer;

    /**
     * "0" is the starting key; clearMegaphoneNextRequestKey resets it to the same value.
     */
    String megaphoneNextRequestKey = "0";

    private Gson gson;

    private SharedPreferences.Editor editor;

    @App
    PhotopingApplication application;

    public PhotopingApplication getApplication() {
        return application;
    }

    private Map<Long, IdolGroup> idolGroupMap;
    private Map<Long, IdolMember> idolMemberMap;
    private List<IdolGroupRank> idolGroupRanks;
    private List<ItemHot> itemHots;
    private List<SearchInfo> searchInfos;

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    public String getCurrentRequestUrl() {
        return currentRequestUrl;
    }

    public void setCurrentRequestUrl(String currentRequestUrl) {
        this.currentRequestUrl = currentRequestUrl;
    }

    public String getCurrentNextRequestKey() {
        return currentNextRequestKey;
    }

    public void setCurrentNextRequestKey(String currentNextRequestKey) {
        this.currentNextRequestKey = currentNextRequestKey;
    }

    public HttpMethod getCurrentRequestHttpMethod() {
        return currentRequestHttpMethod;
    }

    public void setCurrentRequestHttpMethod(HttpMethod currentRequestHttpMethod) {
        this.currentRequestHttpMethod = currentRequestHttpMethod;
    }

    private Map<Long, Long> readSocialIdMap;

    private Map<Long, Long> recentSocialIdMap;

    private Map<Long, Long> readWikiIdMap;

    private Map<Long, Long> recentWikiIdMap;

    private Map<Long, Long> readTalkIdMap;

    private Map<Long, Long> recentTalkIdMap;

    // 서버 상태

    public static ServerMessage maintenance;

    public static ServerMessage alert;

    private SharedPreferences pref;

    public static RootFragmentActivity rootFragmentActivity;

    public static TokenCachingStrategy facebookCachingStrategy;

    public static List<Activity> shouldFinishedActivites;

    public static Context context;

    private int hotPhotoIndex;

    /**
     * 로그인 사용자 정보
     */
    public static Account account;

    List<Megaphone> currentMegaphones;
    List<Megaphone> nextMegaphones;
    List<User> recommendUsers;

    public List<IdolGroupRank> getIdolGroupRanks() {
        return idolGroupRanks;
    }

    public List<ItemHot> getItemHots() {
        return itemHots;
    }

    public List<SearchInfo> getSearchInfos() {
        return searchInfos;
    }

    public List<Megaphone> getCurrentMegaphones() {
        return currentMegaphones;
    }

    public void setCurrentMegaphones(List<Megaphone> currentMegaphones) {
        this.currentMegaphones = currentMegaphones;
    }

    public List<Megaphone> getNextMegaphones() {
        return nextMegaphones;
    }

    public void setNextMegaphones(List<Megaphone> nextMegaphones) {
        this.nextMegaphones = nextMegaphones;
    }

    public String getMegaphoneNextRequestKey() {
        return megaphoneNextRequestKey;
    }

    public void setMegaphoneNextRequestKey(String megaphoneNextRequestKey) {
        this.megaphoneNextRequestKey = megaphoneNextRequestKey;
    }

    public List<User> getRecommendUsers() {
        return recommendUsers;
    }

    public void setRecommendUsers(List<User> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    /**
     * Must run before any other instance method. Every map, pref, editor and the static context
     * are null until it does.
     */
    @SuppressLint("CommitPrefEdits")
    public void init(final Context context) {

        CentralRepository.context = context;

        pref = CentralRepository.context.getSharedPreferences("photoping", Context.MODE_PRIVATE);

        // sharedPrefernce Editor 객체 얻어오기
        editor = pref.edit();

        idolGroupMap = new HashMap<Long, IdolGroup>();
        idolMemberMap = new HashMap<Long, IdolMember>();

        idolGroupRanks = new ArrayList<IdolGroupRank>();

        nextRequestKeyWrapperMap = new HashMap<String, Map<String, String>>();

        recentTalkIdMap = new HashMap<Long, Long>();
        readTalkIdMap = new HashMap<Long, Long>();

        recentSocialIdMap = new HashMap<Long, Long>();
        readSocialIdMap = new HashMap<Long, Long>();

        recentWikiIdMap = new HashMap<Long, Long>();
        readWikiIdMap = new HashMap<Long, Long>();

        shouldFinishedActivites = new ArrayList<Activity>();

        facebookCachingStrategy = new SharedPreferencesTokenCachingStrategy(CentralRepository.context);

        gson = new Gson();

        // Must come last: restore fills the maps and reads through the pref and gson set up above.
        restore();
    }

    public void setNextRequestKey(String key, String nextRequestKey) {

        // Keys are grouped per current fragment tag, so setCurrentFragmentTag must be called
        // before this. A null tag is stored as its own HashMap entry.
        if (nextRequestKeyWrapperMap.containsKey(currentFragmentTag) == false) {
            nextRequestKeyWrapperMap.put(currentFragmentTag, new HashMap<String, String>());
        }

        nextRequestKeyWrapperMap.get(currentFragmentTag).put(key, nextRequestKey);
    }

    /**
     * Returns null both when the key is absent and when null was stored for it; use
     * isExistNextRequestKey to tell the two apart.
     */
    public String getNextRequestKey(String key) {

        String val = null;

        try {
            val = nextRequestKeyWrapperMap.get(currentFragmentTag) == null ? null : nextRequestKeyWrapperMap.get(currentFragmentTag).get(key);
        } catch (Exception e) {

        }

        return val;
    }

    public boolean isExistNextRequestKey(String key) {

        boolean isExist = false;

        try {
            if (key != null && nextRequestKeyWrapperMap.get(currentFragmentTag) != null) {
                isExist = nextRequestKeyWrapperMap.get(currentFragmentTag).containsKey(key);
            }
        } catch (Exception e) {

        }

        return isExist;
    }

    /**
     * Drops only the keys of the current fragment tag; other fragments keep theirs.
     */
    public void clearNextRequestKeyMap() {
        nextRequestKeyWrapperMap.remove(currentFragmentTag);
    }

    /**
     * Based on the static account, which restore fills from preferences at startup.
     */
    public boolean isLoggedIn() {
        return account == null ? false : true;
    }

    /**
     * Requires a logged-in account; account is dereferenced without a check.
     */
    public boolean isEmailVerified() {

        return account.isEmailVerified();

    }

    public static void addShouldFinishedActivites(Activity activity) {
        shouldFinishedActivites.add(activity);
    }

    public Map<Long, IdolGroup> getIdolGroupMap() {
        return idolGroupMap;
    }

    public IdolGroup getIdolGroupById(long id) {

        return idolGroupMap.get(id);
    }

    public IdolMember getIdolMemberById(long id) {
        return idolMemberMap.get(id);
    }

    /**
     * The result keeps the size and order of the given ids; an unknown id yields a null entry.
     */
    public List<IdolMember> getIdolMembers(List<Long> idolMemberIds) {

        List<IdolMember> idolMembers = new ArrayList<IdolMember>();

        for (long idolMemberId : idolMemberIds) {
            idolMembers.add(idolMemberMap.get(idolMemberId));
        }


        return idolMembers;
    }

    public List<Idol> getFavoriteIdols() {
        List<Idol> idols = new ArrayList<Idol>();

        idols.addAll(getFavoriteIdolGroups());
        idols.addAll(getFavoriteIdolMembers());

        return idols;
    }

    public List<Idol> getIdolGroupsAsIdol() {
        List<Idol> idols = new ArrayList<Idol>();

        idols.addAll(getIdolGroups());

        return idols;
    }

    public List<Idol> getIdolMembersAsIdol(IdolGroup idolGroup) {
        List<Idol> idols = new ArrayList<Idol>();

        idols.addAll(getIdolMembersByIdolGroup(idolGroup));

        return idols;
    }

    public List<Idol> getIdolAllMembersAsIdol() {
        List<IdolGroup> groups = getIdolGroups();

        List<Idol> members = new ArrayList<Idol>();

        for (IdolGroup g : groups)
            members.addAll(getIdolMembersAsIdol(g));

        return members;
    }

    public List<Idol> getIdolGroupsAndAllMembersAsIdolSortByName() {
        List<Idol> idols = new ArrayList<Idol>();

        idols.addAll(getIdolGroupsAsIdol());
        idols.addAll(getIdolAllMembersAsIdol());

        try {
            // The comparator returns 0 when a name is null, so such entries compare equal to
            // everything. If sorting throws, the list is returned unsorted and only a log line is
            // written.
            Collections.sort(idols, new Comparator<Idol>() {

                @Override
                public int compare(Idol o1, Idol o2) {

                    int result = 0;
                    try {
                        result = o1.getName().compareToIgnoreCase(o2.getName());
                    } catch (Exception e) {

                    }
                    return result;
                }
            });
        } catch (Exception e) {
            GZLog.d("Do not Sorting");
        }
        return idols;
    }

    public List<Idol> getFavoriteIdolMembers() {

        List<Idol> idols = new ArrayList<Idol>();

        // Requires a logged-in account. Stats with favorite 0 are skipped; any other value counts
        // as a favorite.
        for (UserIdolMemberStat stat : account.getFavoriteIdolMemberStats()) {

            if (stat.getFavorite() == 0)
                continue;

            idols.add(idolMemberMap.get(stat.getMemberId()));
        }

        return idols;
    }

    public List<Idol> getFavoriteIdolGroups() {
        return createFavoriteIdolGroups(null);
    }

    public List<Idol> getFavoriteIdolGroups(List<Long> favoriteIdolGroupIds) {
        return createFavoriteIdolGroups(favoriteIdolGroupIds);
    }

    private List<Idol> createFavoriteIdolGroups(List<Long> favoriteIdolGroupIds) {

        // Only null falls back to the account's favorite ids; an empty list passed in gives an
        // empty result.
        favoriteIdolGroupIds = favoriteIdolGroupIds == null ? account.getFavoriteIdolGroupIds() : favoriteIdolGroupIds;

        List<Idol> idols = new ArrayList<Idol>();

        for (long iId : favoriteIdolGroupIds)
            idols.add(idolGroupMap.get(iId));

        return idols;
    }

    public List<IdolMember> getIdolMembersByIdolGroup(IdolGroup idolGroup) {
        List<IdolMember> idolMembers = new ArrayList<IdolMember>();

        // 그룹의 멤버 추출
        String memberIds = idolGroup.getActiveMemberIds();

        // A null or empty id string gives an empty list.
        if (TextUtils.isEmpty(memberIds) == false) {
            String[] arrIds = memberIds.split(",");

            for (String id : arrIds) {

                long idolMemberId = Long.parseLong(id);

                // Ids missing from idolMemberMap add null, so the result can hold null entries.
                idolMembers.add(idolMemberMap.get(idolMemberId));
            }
        }

        return idolMembers;
    }

    /**
     * Writes every non-null cache to preferences. The read and recent id maps live only in memory
     * until this runs.
     */
    public void persistence() {

        /** Gson으로 저장하기 */

        if (idolGroupMap != null) {
            // Gson writes the Long map keys as JSON strings; the Long TypeToken in restore turns
            // them back into Long keys.
            String idolGroupMapJson = gson.toJson(idolGroupMap, new TypeToken<Map<Long, IdolGroup>>() {
            }.getType());
            editor.putString("idolGroupMap", idolGroupMapJson).commit();
        }

        if (idolMemberMap != null) {
            String idolMemberMapJson = gson.toJson(idolMemberMap, new TypeToken<Map<Long, IdolMember>>() {
            }.getType());
            editor.putString("idolMemberMap", idolMemberMapJson).commit();
        }

        if (idolGroupRanks != null) {
            String idolGroupRanksJson = gson.toJson(idolGroupRanks, new TypeToken<ArrayList<IdolGroupRank>>() {
            }.getType());
            editor.putString("idolGroupRanks", idolGroupRanksJson).commit();
        }

        if (itemHots != null) {
            String itemHotsJson = gson.toJson(itemHots, new TypeToken<ArrayList<ItemHot>>() {
            }.getType());
            editor.putString("itemHots", itemHotsJson).commit();
        }

        if (searchInfos != null) {
            String searchInfosJson = gson.toJson(searchInfos, new TypeToken<ArrayList<SearchInfo>>() {
            }.getType());

            editor.putString("searchInfos", searchInfosJson).commit();
        }

        if (recentTalkIdMap != null) {
            String recentTalkIdMapJson = gson.toJson(recentTalkIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("recentTalkIdMap", recentTalkIdMapJson).commit();
        }

        if (readTalkIdMap != null) {
            String readTalkIdMapJson = gson.toJson(readTalkIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("readTalkIdMap", readTalkIdMapJson).commit();
        }

        if (recentSocialIdMap != null) {
            String recentSocialIdMapJson = gson.toJson(recentSocialIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("recentSocialIdMap", recentSocialIdMapJson).commit();
        }

        if (readSocialIdMap != null) {
            String readSocialIdMapJson = gson.toJson(readSocialIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("readSocialIdMap", readSocialIdMapJson).commit();
        }

        if (recentWikiIdMap != null) {
            String recentWikiIdMapJson = gson.toJson(recentWikiIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("recentWikiIdMap", recentWikiIdMapJson).commit();
        }

        if (readWikiIdMap != null) {
            String readWikiIdMapJson = gson.toJson(readWikiIdMap, new TypeToken<Map<Long, Long>>() {
            }.getType());

            editor.putString("readWikiIdMap", readWikiIdMapJson).commit();
        }

        // Writes the account only when one is logged in; a null account leaves the stored JSON
        // untouched.
        setAccount(account);
    }

    public void restore() {

        /** Gson으로 복원하기 */
        try {
            String idolGroupMapJson = pref.getString("idolGroupMap", null);

            // Everything in restore shares one try block in this order: groups, members, ranks,
            // account, hot items, search info, then the talk, social and wiki maps. A parse
            // failure in one entry silently skips every entry after it.
            if (idolGroupMapJson != null) {
                // Maps are merged into the instances created in init with putAll, while the lists
                // below are replaced outright. So init must build the maps before restore runs.
                Map<Long, IdolGroup> idolGroups = gson.fromJson(idolGroupMapJson, new TypeToken<HashMap<Long, IdolGroup>>() {
                }.getType());
                idolGroupMap.putAll(idolGroups);
            }

            String idolMemberMapJson = pref.getString("idolMemberMap", null);

            if (idolMemberMapJson != null) {
                Map<Long, IdolMember> idolMembers = gson.fromJson(idolMemberMapJson, new TypeToken<Map<Long, IdolMember>>() {
                }.getType());
                idolMemberMap.putAll(idolMembers);
            }

            String idolGroupRanksJson = pref.getString("idolGroupRanks", null);
            if (idolGroupRanksJson != null) {
                idolGroupRanks = gson.fromJson(idolGroupRanksJson, new TypeToken<List<IdolGroupRank>>() {
                }.getType());
            }

            String accountJson = getAccountJson();

            if (accountJson != null) {
                account = gson.fromJson(accountJson, new TypeToken<Account>() {
                }.getType());
            }

            String itemHotsJson = pref.getString("itemHots", null);

            if (itemHotsJson != null) {
                itemHots = gson.fromJson(itemHotsJson, new TypeToken<List<ItemHot>>() {
                }.getType());
            }

            String searchInfosJson = pref.getString("searchInfos", null);

            if (searchInfosJson != null) {
                searchInfos = gson.fromJson(searchInfosJson, new TypeToken<List<SearchInfo>>() {
                }.getType());
            }

            String recentTalkIdMapJson = pref.getString("recentTalkIdMap", null);

            if (recentTalkIdMapJson != null) {
                recentTalkIdMap.putAll(gson.fromJson(recentTalkIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

            String readTalkIdMapJson = pref.getString("readTalkIdMap", null);

            if (readTalkIdMapJson != null) {
                readTalkIdMap.putAll(gson.fromJson(readTalkIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

            String recentSocialIdMapJson = pref.getString("recentSocialIdMap", null);

            if (recentSocialIdMapJson != null) {
                recentSocialIdMap.putAll(gson.fromJson(recentSocialIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

            String readSocialIdMapJson = pref.getString("readSocialIdMap", null);

            if (readSocialIdMapJson != null) {
                readSocialIdMap.putAll(gson.fromJson(readSocialIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

            String recentWikiIdMapJson = pref.getString("recentWikiIdMap", null);

            if (recentWikiIdMapJson != null) {
                recentWikiIdMap.putAll(gson.fromJson(recentWikiIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

            String readWikiIdMapJson = pref.getString("readWikiIdMap", null);

            if (readWikiIdMapJson != null) {
                readWikiIdMap.putAll(gson.fromJson(readWikiIdMapJson, new TypeToken<HashMap<Long, Long>>() {
                }.getType()));
            }

        } catch (Exception e) {

        }
    }

    public void setRootFragmentActivity(RootFragmentActivity rootFragmentActivity) {
        // Both overloads write the same static field.
        CentralRepository.rootFragmentActivity = rootFragmentActivity;
    }

    public void setRootFragmentActivity(RootFragmentActivity_ rootFragmentActivity) {
        CentralRepository.rootFragmentActivity = rootFragmentActivity;
    }

    /**
     * isLoggedIn is checked first, so a null account returns false instead of throwing.
     */
    public boolean isMe(long targetUserId) {
        return isLoggedIn() && account.getId() == targetUserId;
    }

    public static int getDeviceWidth() {

        // Static method that reads the static context, so it works only after init has run.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) CentralRepository.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    // 메타데이터 version 관련

    public String getSearchInfoVer() {
        // Defaults to "0" when no version has been stored yet.
        return pref.getString("searchInfoVer", "0");
    }

    public void setSearchInfoVer(String searchInfoVer) {
        editor.putString("searchInfoVer", searchInfoVer).commit();
    }

    public String getItemHotVer() {
        return pref.getString("itemHotVer", "0");
    }

    public void setItemHotVer(String itemHotVer) {
        editor.putString("itemHotVer", itemHotVer).commit();
    }

    public String getIdolMemberVer() {
        return pref.getString("idolMemberVer", "0");
    }

    public void setIdolMemberVer(String idolMemberVer) {
        editor.putString("idolMemberVer", idolMemberVer).commit();
    }

    public String getIdolGroupRankVer() {
        return pref.getString("idolGroupRankVer", "0");
    }

    public void setIdolGroupRankVer(String idolGroupRankVer) {
        editor.putString("idolGroupRankVer", idolGroupRankVer).commit();
    }

    public String getIdolGroupVer() {
        return pref.getString("idolGroupVer", "0");
    }

    public void setIdolGroupVer(String idolGroupVer) {
        editor.putString("idolGroupVer", idolGroupVer).commit();
    }

    public void convertIdolGroupsToMap(Response response) {

        // Merges into the existing map: groups missing from the response are kept, not removed.
        for (IdolGroup idolGroup : response.getIdolGroups()) {
            idolGroupMap.put(idolGroup.getId(), idolGroup);
        }

        if (idolGroupMap != null) {
            String idolGroupMapJson = gson.toJson(idolGroupMap, new TypeToken<Map<Long, IdolGroup>>() {
            }.getType());
            editor.putString("idolGroupMap", idolGroupMapJson).commit();

            // 메타데이터 ver 업데이트

            setIdolGroupVer(response.getIdolGroupVer());
        }
    }

    public void updateMembers(Response response) {

        // Same merge rule as for groups: members not in the response stay in the map.
        for (IdolMember member : response.getIdolMembers()) {
            idolMemberMap.put(member.getId(), member);
        }

        if (idolMemberMap != null) {
            String idolMemberMapJson = gson.toJson(idolMemberMap, new TypeToken<Map<Long, IdolMember>>() {
            }.getType());
            editor.putString("idolMemberMap", idolMemberMapJson).commit();

            // 메타데이터 ver 업데이트

            setIdolMemberVer(response.getIdolMemberVer());
        }

    }

    public void updateIdolGroupRanks(Response response) {

        // The server list replaces the stored ranks outright, then each rank is linked to its
        // group.
        idolGroupRanks = response.getIdolGroupRanks();

        List<IdolGroupRank> notExistIdolGroupRankRemoveList = new ArrayList<IdolGroupRank>();

        for (IdolGroupRank idolGroupRank : idolGroupRanks) {

            IdolGroup idolGroup = idolGroupMap.get(idolGroupRank.getGroupId());

            // idolGroup에 대응하는 rank가 있으면
            if (idolGroup != null) {
                // idolGroupRank 영역에 현재의 idolGroupRank 추가
                idolGroup.setIdolGroupRank(idolGroupRank);
            } else {
                // idolGroup에 대응하는 idolGroupRank가 없음. 정상 상태라면 있어야 하는데...
                // 현재 idolGroupRank를 제거(idolGroupRanks에서)
                notExistIdolGroupRankRemoveList.add(idolGroupRank);
            }
        }

        // idolGroup에 대응하는 idolGroupRank가 없어 제거시켜야 할 idolGroupRank 제거
        for (int i = 0; i < notExistIdolGroupRankRemoveList.size(); i++) {
            // remove(Object) matches with IdolGroupRank.equals.
            idolGroupRanks.remove(notExistIdolGroupRankRemoveList.get(i));
        }

        //새롭게 생긴 그룹은 Rank에 포함되지 않으므로 NEW 표기를 위해 추가
        for (Long groupId : idolGroupMap.keySet()) {
            IdolGroup idolGroup = idolGroupMap.get(groupId);

            // Only groups that have no rank object yet get a NEW placeholder. A group that still
            // holds a rank from an earlier call is skipped, even if the server list no longer
            // includes it.
            if (idolGroup != null && idolGroup.getIdolGroupRank() == null) {
                IdolGroupRank newIdolGroupRank = new IdolGroupRank();
                newIdolGroupRank.setGroupId(idolGroup.getId());
                newIdolGroupRank.setNewGroup(true);

                // contains also relies on IdolGroupRank.equals to keep a placeholder from being
                // added twice.
                if (idolGroupRanks.contains(newIdolGroupRank) == false) {
                    idolGroupRanks.add(newIdolGroupRank);
                }

                idolGroup.setIdolGroupRank(newIdolGroupRank);
            }
        }


        // 데이터버전 업데이트
        if (idolGroupRanks != null) {

            String idolGroupRankJSON = gson.toJson(idolGroupRanks, new TypeToken<ArrayList<IdolGroupRank>>() {
            }.getType());

            editor.putString("idolGroupRanks", idolGroupRankJSON).commit();

            // 메타데이터 ver 업데이트

            setIdolGroupRankVer(response.getIdolGroupRankVer());
        }
    }

    public List<IdolGroup> getIdolGroupsOrderByRank() {

        List<IdolGroup> idolGroups = new ArrayList<IdolGroup>();

        return idolGroups;
    }

    public void updateItemHots(Response response) {
        // A null list from the response clears the field in memory, but leaves the stored JSON and
        // the version as they were.
        itemHots = response.getItemHots();

        if (itemHots != null) {

            String itemHotsJSON = gson.toJson(itemHots, new TypeToken<ArrayList<ItemHot>>() {
            }.getType());

            editor.putString("itemHots", itemHotsJSON).commit();

            // ver 업데이트

            setItemHotVer(response.getItemHotVer());
        }
    }

    public void updateSearchInfos(Response response) {
        // A null list from the response clears the field in memory, but leaves the stored JSON and
        // the version as they were.
        searchInfos = response.getSearchInfos();

        if (searchInfos != null) {

            String searchInfosJSON = gson.toJson(searchInfos, new TypeToken<ArrayList<SearchInfo>>() {
            }.getType());

            editor.putString("searchInfos", searchInfosJSON).commit();

            // ver 업데이트

            setSearchInfoVer(response.getSearchInfoVer());
        }
    }

    public boolean hasBirthdayAlarm(long idolMemberId) {

        // Returns false when the member has no stat entry.
        for (UserIdolMemberStat u : account.getFavoriteIdolMemberStats()) {
            if (u.getMemberId() == idolMemberId) {
                return u.isReceiveBirthdayAlarm();
            }
        }

        return false;
    }

    public void setBirthdayAlarm(long idolMemberId, boolean set) {

        for (UserIdolMemberStat u : account.getFavoriteIdolMemberStats()) {
            if (u.getMemberId() == idolMemberId) {
                // Changes only the in-memory account; it reaches preferences when setAccount or
                // persistence is called.
                u.setReceiveBirthdayAlarm(set);
            }
        }
    }

    /**
     * App Version Code
     */

    public static int versionCode;

    public int getVersionCode() {
        // Reads preferences only; the static versionCode field above is not touched by this getter
        // or its setter.
        return pref.getInt("versionCode", 0);
    }

    public void setVersionCode(int versionCode) {

        editor.putInt("versionCode", versionCode).commit();

    }

    /**
     * GCM registration id
     */

    public static String gcmRegistrationId;

    public String getGcmRegistrationId() {
        // Reads preferences only; the static gcmRegistrationId field is separate and not updated
        // here. Returns null when no id has been stored.
        return pref.getString("gcmRegistrationId", null);
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {

        editor.putString("gcmRegistrationId", gcmRegistrationId).commit();

    }

    /**
     * App Display Language
     */

    public static String displayLanguage;

    public String getDisplayLanguage() {
        // Reads preferences only, not the static displayLanguage field.
        return pref.getString("displayLanguage", "");
    }

    public void setDisplayLanguage(String displayLanguage) {
        editor.putString("displayLanguage", displayLanguage).commit();
    }

    /**
     * App 최초 사용 시간
     */

    public long getAppFirstUseDateTimestamp() {

        return pref.getLong("appFirstUseDateTimestamp", 0);
    }

    public void setAppFirstUseDateTimestamp(long timestamp) {

        editor.putLong("appFirstUseDateTimestamp", timestamp).commit();
    }

    /**
     * 실 서버 여부
     */

    public static boolean isReal;

    /**
     * 로그인 사용자 정보
     */

    public void setAccountJson(String accountJson) {
        editor.putString("account", accountJson).commit();
    }

    public String getAccountJson() {
        return pref.getString("account", null);
    }

    /**
     * A null account is ignored, so this cannot log out; clearAccount does that.
     */
    public void setAccount(Account account) {
        if (account != null) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(account);

            setAccountJson(jsonString);
            CentralRepository.account = account;
        }
    }

    public void clearAccount() {
        // Clears both the stored JSON and the static field, so isLoggedIn returns false
        // afterwards.
        editor.remove("account").commit();
        CentralRepository.account = null;
    }

    public boolean isMyFavoriteGroup(long idolGroupId) {
        boolean isMyFavoriteGroup = false;

        for (Idol fg : getFavoriteIdolGroups()) {
            if (fg.getId() == idolGroupId) {
                isMyFavoriteGroup = true;
            }
        }

        return isMyFavoriteGroup;
    }

    /**
     * Cooky
     */

    public void clearSessionId() {
        editor.remove("sessionId").commit();
    }

    public void setSessionId(String sessionId) {
        editor.putString("sessionId", sessionId).commit();
    }

    public String getSessionId() {
        return pref.getString("sessionId", null);
    }

    /**
     * 사용자가 좋아하는 멤버인가?
     */

    public boolean isMyFavoriteMember(long idolMemberId) {
        boolean isMyFavoriteMember = false;

        for (Idol fg : getFavoriteIdolMembers()) {
            if (fg.getId() == idolMemberId) {
                isMyFavoriteMember = true;
                break;
            }
        }

        return isMyFavoriteMember;
    }


    /**
     * 멤버 id에 해당하는 UserIdolMemberStat 얻어오기, 없으면 기본값
     */
    public UserIdolMemberStat getUserIdolMemberStatById(long idolMemberId) {
        // Requires a logged-in account; falls back to UserIdolMemberStat.getDefault when the
        // member has no stat.
        for (UserIdolMemberStat stat : account.getFavoriteIdolMemberStats()) {
            if (stat.getMemberId() == idolMemberId) {
                return stat;
            }
        }

        return UserIdolMemberStat.getDefault(idolMemberId);
    }

    public Tuple2<ItemHot, ItemHot> getHotItemTuple2() {
        List<ItemHot> itemHots = getItemHots();

        // Stays null until updateItemHots or restore has set the list; callers must handle a null
        // pair.
        if (itemHots == null) {
            return null;
        }

        // The index wraps once it reaches the last position, so there is always a second item to
        // pair with. With 5 items the calls give (0,1), then (2,3); at index 4 it resets to 0, so
        // item 4 is never shown.
        if (hotPhotoIndex >= itemHots.size() - 1) {
            hotPhotoIndex = 0;
        }

        Tuple2<ItemHot, ItemHot> itemHotTuple2 = null;

        // With exactly one item the index has just been reset to 0, so the same item fills both
        // slots.
        if (itemHots.size() < 2) { // itemHots 사이즈가 한개일 때 예외 처리
            itemHotTuple2 = new Tuple2<ItemHot, ItemHot>(itemHots.get(hotPhotoIndex), itemHots.get(hotPhotoIndex));
        } else {
            // The two post-increments run left to right, so this pairs the items at i and i+1 and
            // moves the index on by 2. With 4 items the calls give (0,1), then (2,3), then (0,1)
            // again.
            itemHotTuple2 = new Tuple2<ItemHot, ItemHot>(itemHots.get(hotPhotoIndex++), itemHots.get(hotPhotoIndex++));
        }

        return itemHotTuple2;
    }

    public List<IdolGroup> getIdolGroups() {
        List<IdolGroup> idolGroups = new ArrayList<IdolGroup>();

        // The order and content follow idolGroupRanks: a group with no rank entry is left out, and
        // a rank whose group is unknown adds null.
        for (IdolGroupRank gr : getIdolGroupRanks()) {
            idolGroups.add(getIdolGroupById(gr.getGroupId()));
        }

        return idolGroups;
    }

    public IdolGroup getIdolGroupByMemberId(long idolMemberId) {
        // Searches only the groups reachable through the ranks; returns null when no group lists
        // the member.
        for (IdolGroup idolGroup : getIdolGroups()) {
            if (idolGroup.isMember(idolMemberId)) {
                return idolGroup;
            }
        }

        return null;
    }

    public boolean isShowingWelcomePopup() {
        return pref.getBoolean("isShowingWelcomePopup", false);
    }

    public void setIsShowingWelcomePopup(boolean shown) {
        editor.putBoolean("isShowingWelcomePopup", shown).commit();
    }

    public boolean isGoldMedal(long idolGroupId) {

        List<Long> goldGroups = account.getGoldFanLevelGroupIds();

        for (Long groupId : goldGroups) {
            // The Long element is unboxed for this comparison, so it compares values, not
            // references; a null element would throw NullPointerException.
            if (groupId == idolGroupId)
                return true;
        }

        return false;
    }

    public boolean isSilverMedal(long idolGroupId) {
        List<Long> silverGroups = account.getSilverFanLevelGroupIds();

        for (Long groupId : silverGroups) {
            if (groupId == idolGroupId)
                return true;
        }

        return false;
    }

    public boolean isGoldOrSilverMedal(long idolGroupId) {
        return isGoldMedal(idolGroupId) || isSilverMedal(idolGroupId);
    }


    /**
     * notice Popup 정보
     */
    public void setNoticePopupVer(String ver) {
        editor.putString("noticePopupVer", ver).commit();
    }

    public String getNoticePopupVer() {
        return pref.getString("noticePopupVer", "0");
    }


    // 공지 팝업 정보 저장( 화면에 보여줄 때 사용 )
    public void setNoticePopup(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "noticePopup");
    }

    public UpdateInfo getNoticePopup() {

        return getUpdateInfo("noticePopup");
    }

    //공지 팝업 정보 저장( 언어별 공지 페이지 알아낼 때 사용)
    public void setNoticeBoardUrl(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "noticeBoardUrl");
    }

    public UpdateInfo getNoticeBoardUrl() {
        return getUpdateInfo("noticeBoardUrl");
    }

    // 언어별 메인 이벤트 정보 저장
    public void setMainEventKo(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "mainEventKo");
    }

    public UpdateInfo getMainEventKo() {
        return getUpdateInfo("mainEventKo");
    }

    public void setMainEventEn(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "mainEventEn");
    }

    public UpdateInfo getMainEventEn() {
        return getUpdateInfo("mainEventEn");
    }

    public void setMainEventJa(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "mainEventJa");
    }

    public UpdateInfo getMainEventJa() {
        return getUpdateInfo("mainEventJa");
    }

    public void setMainEventZh(UpdateInfo updateInfo) {
        setUpdateInfo(updateInfo, "mainEventZh");
    }

    public UpdateInfo getMainEventZh() {
        return getUpdateInfo("mainEventZh");
    }

    private void setUpdateInfo(UpdateInfo updateInfo, String prefName) {
        // Android treats putString with a null value like remove, so getUpdateInfo then returns
        // null for this name.
        if (updateInfo != null) {
            String json = gson.toJson(updateInfo, new TypeToken<UpdateInfo>() {
            }.getType());

            editor.putString(prefName, json).commit();
        } else {
            editor.putString(prefName, null).commit();
        }

    }

    private UpdateInfo getUpdateInfo(String prefName) {
        String json = pref.getString(prefName, null);

        if (json != null) {
            // Throws JsonSyntaxException if the stored text is not valid JSON; there is no catch
            // here.
            UpdateInfo updateInfo = gson.fromJson(json, new TypeToken<UpdateInfo>() {
            }.getType());
            return updateInfo;
        }

        return null;
    }


    /**
     * Shop 버전 정보
     */

    public String getShopVersion() {
        return pref.getString("shopVersion", null);
    }

    public void setShopVersion(String shopVersion) {
        editor.putString("shopVersion", shopVersion).commit();
    }

    public boolean isExistNewShopVersion() {
        return pref.getBoolean("isExistNewShopVersion", false);
    }

    public void setExistNewShopVersion(boolean isExistNewShopVersion) {
        editor.putBoolean("isExistNewShopVersion", isExistNewShopVersion).commit();
    }

    /**
     * Notice 버전 정보
     */

    public String getNoticeVersion() {
        return pref.getString("noticeVersion", null);
    }

    public void setNoticeVersion(String noticeVersion) {
        editor.putString("noticeVersion", noticeVersion).commit();
    }

    public boolean isExistNewNoticeVersion() {
        return pref.getBoolean("isExistNewNoticeVersion", false);
    }

    public void setExistNewNoticeVersion(boolean isExistNewNoticeVersion) {
        editor.putBoolean("isExistNewNoticeVersion", isExistNewNoticeVersion).commit();
    }

    /**
     * 나의 피드 업데이트 정보
     */

    // 나의 피드 목록 중 가장 최근 id
    public long getMyFeedRecentId() {
        return pref.getLong("myFeedRecentId", 0);
    }

    public void setMyFeedRecentId(long myFeedRecentId) {
        editor.putLong("myFeedRecentId", myFeedRecentId).commit();
    }

    // 마지막으로 읽었을 때의 나의 피드 목록 중 가장 최근 id
    public long getMyFeedReadId() {
        return pref.getLong("myFeedReadId", 0);
    }

    public void setMyFeedReadId(long myFeedReadId) {
        editor.putLong("myFeedReadId", myFeedReadId).commit();
    }

    // 확인하지 않은 새로운 나의 피드가 있는지 여부
    public boolean isExistNewMyFeed() {
        // Both ids default to 0, so this stays false until a recent id above the read id is
        // stored.
        return getMyFeedRecentId() > getMyFeedReadId() ? true : false;
    }

    // 새로운 나의 피드 읽은 정보로 세팅
    public void readExistMyFeed() {
        setMyFeedReadId(getMyFeedRecentId());
    }

    /**
     * 팔로잉 피드 업데이트 정보
     */

    // 팔로잉 나의 피드 목록 중 가장 최근 id
    public long getFollowFeedRecentId() {
        return pref.getLong("followFeedRecentId", 0);
    }

    public void setFollowFeedRecentId(long followFeedRecentId) {
        editor.putLong("followFeedRecentId", followFeedRecentId).commit();
    }

    // 마지막으로 읽었을 때의 팔로잉 나의 피드 목록 중 가장 최근 id
    public long getFollowFeedReadId() {
        return pref.getLong("followFeedReadId", 0);
    }

    public void setFollowFeedReadId(long followFeedReadId) {
        editor.putLong("followFeedReadId", followFeedReadId).commit();
    }

    // 확인하지 않은 새로운 팔로잉 나의 피드가 있는지 여부
    public boolean isExistNewFollowingFeed() {
        return getFollowFeedRecentId() > getFollowFeedReadId() ? true : false;
    }

    // 새로운 팔로잉 나의 피드 읽은 정보로 세팅
    public void readExistFollowingFeed() {
        setFollowFeedReadId(getFollowFeedRecentId());
    }

    /**
     * 메시지 업데이트 정보
     */

    // 메시지 목록 중 가장 최근 id
    public long getMessageRecentId() {
        return pref.getLong("messageRecentId", 0);
    }

    public void setMessageRecentId(long messageRecentId) {
        editor.putLong("messageRecentId", messageRecentId).commit();
    }

    // 마지막으로 읽었을 때의 메시지 목록 중 가장 최근 id
    public long getMessageReadId() {
        return pref.getLong("messageReadId", 0);
    }

    public void setMessageReadId(long messageReadId) {
        editor.putLong("messageReadId", messageReadId).commit();
    }

    // 확인하지 않은 새로운 메시지가 있는지 여부
    public boolean isExistNewMessage() {
        return getMessageRecentId() > getMessageReadId() ? true : false;
    }

    // 새로운 메시지를 읽은 정보로 세팅
    public void readExistMessage() {
        setMessageReadId(getMessageRecentId());
    }

    /**
     * vote group 업데이트 정보
     */

    // vote group 목록 중 가장 최근 id
    public long getRecentVoteGroupId() {
        return pref.getLong("recentVoteGroupId", 0);
    }

    public void setRecentVoteGroupId(long recentVoteGroupId) {
        editor.putLong("recentVoteGroupId", recentVoteGroupId).commit();
    }

    // 마지막으로 읽었을 때의 vote group 목록 중 가장 최근 id
    public long getReadVoteGroupId() {
        return pref.getLong("readVoteGroupId", 0);
    }

    public void setReadVoteGroupId(long readVoteGroupId) {
        editor.putLong("readVoteGroupId", readVoteGroupId).commit();
    }

    // 확인하지 않은 새로운 vote group가 있는지 여부
    public boolean isExistNewVote() {
        return getRecentVoteGroupId() > getReadVoteGroupId() ? true : false;
    }

    // 새로운 vote group를 읽은 정보로 세팅
    public void readExistVote() {
        setReadVoteGroupId(getRecentVoteGroupId());
    }

    /**
     * annyongItem 업데이트 정보
     */

    // annyongItem 목록 중 가장 최근 id
    public long getRecentAnnyongItemId() {
        return pref.getLong("recentAnnyongItemId", 0);
    }

    public void setRecentAnnyongItemId(long recentAnnyongItemId) {
        editor.putLong("recentAnnyongItemId", recentAnnyongItemId).commit();
    }

    // 마지막으로 읽었을 때의 annyongItem 목록 중 가장 최근 id
    public long getReadAnnyongItemId() {
        return pref.getLong("readAnnyongItemId", 0);
    }

    public void setReadAnnyongItemId(long readAnnyongItemId) {
        editor.putLong("readAnnyongItemId", readAnnyongItemId).commit();
    }

    // 확인하지 않은 새로운 annyongItem가 있는지 여부
    public boolean isExistNewAnnyong() {
        return getRecentAnnyongItemId() > getReadAnnyongItemId() ? true : false;
    }

    // 새로운 annyongItem를 읽은 정보로 세팅
    public void readExistAnnyong() {
        setReadAnnyongItemId(getRecentAnnyongItemId());
    }

    /**
     * 톡 notification 업데이트 정보
     */

    public long getRecentTalkId(long idolGroupId) {
        // An id never seen reads as 0. For example, recent 120 and read 100 make isExistNewTalk
        // true, and readExistTalk then sets read to 120.
        return recentTalkIdMap.get(idolGroupId) == null ? 0 : recentTalkIdMap.get(idolGroupId);
    }

    public void setRecentTalkId(long idolGroupId, long recentTalkId) {
        recentTalkIdMap.put(idolGroupId, recentTalkId);
    }

    public long getReadTalkId(long idolGroupId) {
        return readTalkIdMap.get(idolGroupId) == null ? 0 : readTalkIdMap.get(idolGroupId);
    }

    public void setReadTalkId(long idolGroupId, long readTalkId) {
        readTalkIdMap.put(idolGroupId, readTalkId);
    }

    public boolean isExistNewTalk(long idolGroupId) {
        return getRecentTalkId(idolGroupId) > getReadTalkId(idolGroupId) ? true : false;
    }

    public void readExistTalk(long idolGroupId) {
        setReadTalkId(idolGroupId, getRecentTalkId(idolGroupId));
    }

    /**
     * 소셜 notification 업데이트 정보
     */

    public long getRecentSocialId(long idolGroupId) {
        // An id never seen reads as 0, the same rule as for talk ids.
        return recentSocialIdMap.get(idolGroupId) == null ? 0 : recentSocialIdMap.get(idolGroupId);
    }

    public void setRecentSocialId(long idolGroupId, long recentSocialId) {
        recentSocialIdMap.put(idolGroupId, recentSocialId);
    }

    public long getReadSocialId(long idolGroupId) {
        return readSocialIdMap.get(idolGroupId) == null ? 0 : readSocialIdMap.get(idolGroupId);
    }

    public void setReadSocialId(long idolGroupId, long readSocialId) {
        readSocialIdMap.put(idolGroupId, readSocialId);
    }

    public boolean isExistNewSocial(long idolGroupId) {
        return getRecentSocialId(idolGroupId) > getReadSocialId(idolGroupId) ? true : false;
    }

    public void readExistSocial(long idolGroupId) {
        setReadSocialId(idolGroupId, getRecentSocialId(idolGroupId));
    }

    /**
     * 위키 notification 업데이트 정보
     */

    public long getRecentWikiId(long idolGroupId) {
        // An id never seen reads as 0, the same rule as for talk ids.
        return recentWikiIdMap.get(idolGroupId) == null ? 0 : recentWikiIdMap.get(idolGroupId);
    }

    public void setRecentWikiId(long idolGroupId, long recentWikiId) {
        recentWikiIdMap.put(idolGroupId, recentWikiId);
    }

    public long getReadWikiId(long idolGroupId) {
        return readWikiIdMap.get(idolGroupId) == null ? 0 : readWikiIdMap.get(idolGroupId);
    }

    public void setReadWikiId(long idolGroupId, long readWikiId) {
        readWikiIdMap.put(idolGroupId, readWikiId);
    }

    public boolean isExistNewWiki(long idolGroupId) {
        return getRecentWikiId(idolGroupId) > getReadWikiId(idolGroupId) ? true : false;
    }

    public void readExistWiki(long idolGroupId) {
        setReadWikiId(idolGroupId, getRecentWikiId(idolGroupId));
    }

    /**
     * 동의서 정보
     */

    public String getTermsUrl() {

        return pref.getString("termsUrl", "http:/www.app.example/terms");
    }

    public void setTermsUrl(String termsUrl) {

        editor.putString("termsUrl", termsUrl).commit();
    }

    /**
     * 앱 평가 요청 관련
     */

    // 평가 완료 여부
    public boolean getAppRatingFinished() {

        return pref.getBoolean("appRatingFinished", false);
    }

    public void setAppRatingFinished(boolean finished) {

        editor.putBoolean("appRatingFinished", finished).commit();
    }

    // 평가 타이틀

    public String getAppRatingTitle() {

        // The default text comes from resources and needs the static context set by init.
        return pref.getString("appRatingTitle", context.getString(R.string.appuse_eval_title));
    }

    public void setAppRatingTitle(String appRatingTitle) {

        editor.putString("appRatingTitle", appRatingTitle).commit();
    }

    // 평가 메시지

    public String getAppRatingMessage() {

        return pref.getString("appRatingMessage", context.getString(R.string.appuse_eval_message));
    }

    public void setAppRatingMessage(String appRatingMessage) {

        editor.putString("appRatingMessage", appRatingMessage).commit();
    }

    // 나중에 클릭 날짜
    public long getAppRatingRemindClickDateTimestamp() {
        return pref.getLong("appRatingRemindClickDateTimestamp", 0);
    }

    public void setAppRatingRemindClickDateTimestamp(long appRatingRemindClickDateTimestamp) {
        editor.putLong("appRatingRemindClickDateTimestamp", appRatingRemindClickDateTimestamp).commit();
    }

    // 후기 작성 포인트를 지급 여부
    public boolean getAppRatingRequestReviewPoint() {
        return pref.getBoolean("appRatingRequestReviewPoint", false);
    }

    public void setAppRatingRequestReviewPoint(boolean requestReviewPoint) {
        editor.putBoolean("appRatingRequestReviewPoint", requestReviewPoint).commit();
    }

    // 평가 최소 사용 수

    public int getAppRatingPromptUseCount() {

        // Defaults to 20 uses when the server has not set a value.
        return pref.getInt("appRatingPromptUseCount", 20);
    }

    public void setAppRatingPromptUseCount(int appRatingPromptUseCount) {

        editor.putInt("appRatingPromptUseCount", appRatingPromptUseCount).commit();
    }

    // 평가 요청 초

    public int getAppRatingPromptSecond() {

        // In seconds: 172800 is 48 hours.
        return pref.getInt("appRatingPromptSecond", 172800);
    }

    public void setAppRatingPromptSecond(int appRatingPromptSecond) {

        editor.putInt("appRatingPromptSecond", appRatingPromptSecond).commit();
    }

    // 또 알림 초

    public int getAppRatingRemindSecond() {

        // In seconds: 86400 is 24 hours.
        return pref.getInt("appRatingRemindSecond", 86400);
    }

    public void setAppRatingRemindSecond(int appRatingRemindSecond) {

        editor.putInt("appRatingRemindSecond", appRatingRemindSecond).commit();
    }

    // 리뷰 페이지 URL

    public String getAppRatingReviewUrl() {

        return pref.getString("appRatingReviewUrl", "https://play.google.com/store/apps/details?id=kr.cysavik.photoping.kactor.android&reviewId=0");
    }

    public void setAppRatingReviewUrl(String appRatingReviewUrl) {

        editor.putString("appRatingReviewUrl", appRatingReviewUrl).commit();
    }

    // 앱 사용 횟수
    public int getAppUseCount() {
        return pref.getInt("appUseCount", 0);
    }

    public void setAppUseCount(int appUseCount) {
        editor.putInt("appUseCount", appUseCount).commit();
    }

    /**
     * 메가폰 속도
     */
    public float getMegaphoneSpeed() {
        return pref.getFloat("megaphoneSpeed", 1);
    }

    public void setMegaphoneSpeed(float megaphoneSpeed) {
        editor.putFloat("megaphoneSpeed", megaphoneSpeed).commit();
    }

    /**
     * 메가폰 리스트 요청 시간 간격
     */
    public int getMegaphoneRequestIntervalTime() {
        return pref.getInt("megaphoneRequestIntervalTime", 20);
    }

    public void setMegaphoneRequestIntervalTime(int megaphoneRequestIntervalTime) {
        editor.putInt("megaphoneRequestIntervalTime", megaphoneRequestIntervalTime).commit();
    }

    /**
     * AD를 보여줄 때 필요한 횟수
     */
    public int getShowAdRequiredCount() {
        return pref.getInt("showAdRequiredCount", 20);
    }

    public void setShowAdRequiredCount(int showAdRequiredCount) {
        editor.putInt("showAdRequiredCount", showAdRequiredCount).commit();
    }

    public void clearMegaphoneNextRequestKey() {
        megaphoneNextRequestKey = "0";
    }

    public void setInAppPurchased(boolean isInAppPurchased) {
        editor.putBoolean("inAppPurchased", isInAppPurchased).commit();
    }

    public boolean isInAppPurchased() {
        return pref.getBoolean("inAppPurchased", false);
    }

}
