/*
 * Keeps one stack of fragments per tab, plus a global stack of tab ids ordered by most recent
 * visit, and swaps the fragment shown in R.id.mainContainer to match. linkTo either pushes a
 * fragment onto a tab's stack or re-shows a tab, and moves that tab's id to the top of the global
 * stack. back pops the current tab's stack; when only one fragment is left, it drops the tab and
 * returns to the previous one. Every screen change passes through replaceFragment, which marks the
 * active TabStack constant, switches the bottom bar and commits the transaction at once.
 */
package kr.cysavik.photoping.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import java.util.EmptyStackException;
import java.util.Stack;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.RootFragmentActivity;
import kr.cysavik.photoping.android.module.feed.FeedFragment;
import kr.cysavik.photoping.android.module.feed.FeedFragment_;
import kr.cysavik.photoping.android.module.main.MainFragment;
import kr.cysavik.photoping.android.module.main.MainFragment_;
import kr.cysavik.photoping.android.module.popular.PopularFragment;
import kr.cysavik.photoping.android.module.popular.PopularFragment_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;

/**
 * 화면 전환을 총괄하는 클래스
 * 탭마다 별도의 Fragment 스택을 가짐
 */
public class FragmentStackManager {

	static MainFragment mainFragment = MainFragment_.builder().build();

	static FeedFragment feedFragment = FeedFragment_.builder().build();

	static PopularFragment popularFragment =	PopularFragment_.builder().build();

	static ProfileFragment profileFragment;

	/**
	 * Shared instance. getInstance builds it with the first FragmentManager it receives and
	 * ignores the argument afterwards, until clear resets this field.
	 */
	private static FragmentStackManager fragmentStackManager;

	/**
	 * 클라이언트가 요청한 탭의 ID를 저장한다.
	 */
	private Stack<Integer> globalStack;

	/**
	 * 탭마다 가지는 스택의 컬렉션
	 */
	private SparseArray<Stack<Fragment>> stackMap;

	private Stack<Fragment> currentStack;

	private FragmentManager fragmentManager;

	/**
	 * Holds the fragment popped by back or popReplace. replaceFragment removes it in the same
	 * transaction and then sets this field back to null.
	 */
	private Fragment needRemoveFragment;

	/**
	 * Set when the already active tab is reselected. It makes the next preReplace skip restoring
	 * the action bar unless that tab is MAIN.
	 */
	private boolean clearTab;

	public static FragmentStackManager getInstance(FragmentManager fragmentManager) {
		if (fragmentStackManager == null)
			fragmentStackManager = new FragmentStackManager(fragmentManager);
		return fragmentStackManager;
	}

	private FragmentStackManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		globalStack = new Stack<Integer>();
		stackMap = new SparseArray<Stack<Fragment>>();
		stackMap.put(TabStack.MAIN.getId(), new Stack<Fragment>());
		stackMap.put(TabStack.FEED.getId(), new Stack<Fragment>());
		stackMap.put(TabStack.POPULAR.getId(), new Stack<Fragment>());
		stackMap.put(TabStack.PROFILE.getId(), new Stack<Fragment>());
		stackMap.put(TabStack.LINK.getId(), new Stack<Fragment>());

		currentStack = stackMap.get(TabStack.MAIN.getId());
	}

	/**
	 * Only drops the static reference, so the next getInstance builds a fresh manager with empty
	 * stacks.
	 */
	public void clear(){
		fragmentStackManager = null;
	}



	public void changeTab(TabStack tabStack) {
		linkTo(tabStack, null);
	}

	/**
	 * Adds the fragment to whichever tab is on top of the global stack. If no tab has been visited
	 * yet, peek throws and the fragment is ignored.
	 */
	public void linkToCurrentStack(Fragment fragment) {
		try {
			linkTo(TabStack.findById(globalStack.peek()), fragment);
		} catch (EmptyStackException e) {
		}
	}

	/**
	 * 탭 스택에 Fragment를 추가하거나 탭을 전환
	 * 
	 * @param fragment
	 *            null 이면 탭의 기본 Fragment 또는 스택 최상단 Fragment 를 표시한다.
	 */
	public void linkTo(TabStack tabStack, Fragment fragment) {
		// Reselecting the active tab with no fragment resets that tab. The current stack, which
		// belongs to the active tab, is emptied and the tab's default fragment is shown again.
		if (tabStack.isActivated() && fragment == null) {
			currentStack.clear();
			clearTab = true;

			if (!globalStack.contains(tabStack.getId()))
				globalStack.push(tabStack.getId());

			changeCurrentStack(tabStack.getId());
			pushReplace(tabStack.getFragment());
		} else {
			// Moves the tab id to the top of the global stack. Example: with global [1, 2],
			// linkTo(MAIN, f) removes index 0 and pushes 1, giving [2, 1]. Because globalIdx is an
			// int, Stack.remove treats it as an index rather than as an Integer value.
			int globalIdx = globalStack.indexOf(tabStack.getId());
			if (globalIdx != -1) {
				int id = globalStack.remove(globalIdx);
				globalStack.push(id);
			} else
				globalStack.push(tabStack.getId());

			Integer stackId = globalStack.peek();
			changeCurrentStack(stackId);
			// An empty tab stack receives the given fragment, or the tab's default if none is
			// given. A non-empty stack gets the new fragment pushed; with no fragment given, it
			// re-shows its top fragment without pushing.
			if (currentStack.size() == 0) {
				pushReplace(fragment == null ? TabStack.findById(stackId).getFragment() : fragment);
			} else {
				if (fragment != null)
					pushReplace(fragment);
				else {
					Fragment cFragment = currentStack.peek();
					replaceFragment(cFragment, cFragment.getTag());
				}
			}
		}
	}
	


	public void linkToMainStack(Fragment fragment) {
		linkTo(TabStack.MAIN, fragment);
	}

	public void linkToFeedStack(Fragment fragment) {
		linkTo(TabStack.FEED, fragment);
	}

	public void linkToLinkStack(Fragment fragment) {
		CentralRepository.rootFragmentActivity.clearBottomActionBar();
		linkTo(TabStack.LINK, fragment);
	}

	public void linkToPopularStack(Fragment fragment) {
		linkTo(TabStack.POPULAR, fragment);
	}

	public void linkToProfileStack(Fragment fragment) {
		linkTo(TabStack.PROFILE, fragment);
	}

	private void pushReplace(Fragment afterFragment) {
		String tag = afterFragment.getTag();
		currentStack.add(afterFragment);
		replaceFragment(afterFragment, tag);

		GZLog.e("backstackCount = " + fragmentManager.getBackStackEntryCount());
	}

	private void popReplace() {
		// Needs at least two fragments on the current stack, so that peek still finds one after
		// the pop; back checks this before calling.
		needRemoveFragment = currentStack.pop();
		clearKey();
		Fragment fragment = currentStack.peek();
		replaceFragment(fragment, fragment.getTag());
		GZLog.e("backstackCount = " + fragmentManager.getBackStackEntryCount());
	}

	/**
	 * 스택 상태에 따른 페이지 백을 수행
	 */
	public void back() {

		CentralRepository.rootFragmentActivity.clearBottomActionBar();
		CentralRepository_.getInstance_(CentralRepository.context).clearNextRequestKeyMap();

		// With one fragment left, that fragment is popped, the tab id leaves the global stack and
		// the previous tab's top fragment is shown. When isGlobalEmpty is true there is no
		// previous tab, and globalStack.peek throws EmptyStackException.
		if (currentStack.size() > 1)
			popReplace();
		else {
			needRemoveFragment = currentStack.pop();
			clearKey();
			globalStack.pop();

			changeCurrentStack(globalStack.peek());
			Fragment fragment = currentStack.peek();
			replaceFragment(fragment, fragment.getTag());
		}
	}

	private void clearKey(){
		CentralRepository_.getInstance_(CentralRepository.context).clearNextRequestKeyMap();
	}
	
	
	/**
	 * 되돌아갈 페이지가 없는지 여부
	 */
	public boolean isGlobalEmpty() {
		// True when a single tab is on the global stack and the current stack holds one fragment,
		// the state in which back has no earlier screen to return to.
		return (globalStack.size() == 1 && currentStack.size() == 1);
	}

	/**
	 * 현재 스택에 대한 로그용 데이터
	 */
	public String getStatus() {
		// The value labelled search is the size of the PROFILE stack.
		return String.format("global: %s, main: %d, feed: %d, popular: %d, search: %d, link: %d", globalStack.toString(),
				stackMap.get(TabStack.MAIN.getId()).size(), stackMap.get(TabStack.FEED.getId()).size(), stackMap.get(TabStack.POPULAR.getId()).size(),
				stackMap.get(TabStack.PROFILE.getId()).size(), stackMap.get(TabStack.LINK.getId()).size());
	}

	private void changeCurrentStack(int id) {
		currentStack = stackMap.get(id);
	}

	private void replaceFragment(Fragment fragment, String tag) {

		try {
			preReplace();

			// Marking the tab on top of the global stack as activated also switches the bottom
			// action bar to that tab.
			if (globalStack.size() > 0)
				TabStack.setActivated(globalStack.peek());

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (null != needRemoveFragment) {
				needRemoveFragment.onDestroyView();
				transaction.remove(needRemoveFragment);
				needRemoveFragment = null;
			}
			// commitAllowingStateLoss lets the commit go ahead after the activity state has been
			// saved, and executePendingTransactions then applies it synchronously. No back-stack
			// entry is added, so these stacks are the only navigation history. Exceptions are
			// printed and swallowed, leaving the stacks already changed.
			transaction.replace(R.id.mainContainer, fragment, tag).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void preReplace() {
		// peek returns an Integer that is unboxed, so the comparison with MAIN is by value. It
		// runs only when clearTab is set, which happens after linkTo has pushed a tab id.
		if (!clearTab || globalStack.peek() ==  TabStack.MAIN.getId() ) {
			PhotopingViewUtil.restoreActionBar();
		}
		clearTab = false;
	}
	
	
	/**
	 * True only when the current stack is MAIN's own stack object and its top fragment is a
	 * MainFragment. An empty MAIN stack gives false.
	 */
	public boolean isMain() {

		boolean isMain  =false;

		if(currentStack == stackMap.get(TabStack.MAIN.getId())){

			if(!currentStack.isEmpty() && currentStack.peek() != null){
				if(currentStack.peek() instanceof MainFragment) {
					isMain = true;
					GZLog.d("current fragment is MainFragment");
				} else {
					isMain = false;
					GZLog.d("current fragment isn't MainFragment");
				}
			} else {
				isMain = false;
				GZLog.d("current fragment isn't MainFragment");
			}

		} else {
			isMain = false;
			GZLog.d("current fragment isn't MainFragment");
		}

		return isMain;

	}

	/**
	 * 탭 stack의 id와 기본 Fragment
	 */
	public enum TabStack {

		/**
		 * Each constant keeps the fragment held in the matching static field at the moment the
		 * enum is first initialised; setFragment can replace it later. LINK has no default
		 * fragment.
		 */
		MAIN(1, FragmentStackManager.mainFragment),
		FEED(2, FragmentStackManager.feedFragment),
		POPULAR(3, FragmentStackManager.popularFragment),
		PROFILE(4, FragmentStackManager.profileFragment),
		LINK(5, null);

		public boolean isActivated() {
			return activated;
		}


		int id;
		Fragment fragment;

		/**
		 * This flag lives on the enum constant, so it is shared across the whole process.
		 * setActivated leaves at most one tab true at a time.
		 */
		private boolean activated;

		private TabStack(int id, Fragment fragment) {
			this.id = id;
			this.fragment = fragment;
		}

		public int getId() {
			return id;
		}

		public Fragment getFragment() {
			return fragment;
		}

		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Searches the constants in order and returns null for an unknown id.
		 */
		public static TabStack findById(int id) {
			for (TabStack tabStack : TabStack.values())
				if (tabStack.id == id)
					return tabStack;
			return null;
		}


		public static void setActivated(TabStack stack) {

			for (TabStack tabStack : TabStack.values()) {
				tabStack.activated = false;
			}

			// Activating LINK leaves every tab inactive, so reselecting any tab afterwards takes
			// the non-reset path in linkTo.
			if(stack!=TabStack.LINK)
				stack.activated = true;
		}

		public static void setActivated(int id) {

			TabStack stack =findById(id);
			setActivated(stack);
			toggleBottmoActionBar(stack);
		}

		public static void toggleBottmoActionBar(TabStack stack) {

			RootFragmentActivity rootFragmentActivity = CentralRepository.rootFragmentActivity;

			switch (stack) {
				case MAIN:
					rootFragmentActivity.toggleHomeBottomActionBar();
					break;
				case FEED:
					rootFragmentActivity.toggleFeedBottomActionBar();
					break;
				case POPULAR:
					rootFragmentActivity.togglePopularBottomActionBar();
					break;
				case PROFILE:
					rootFragmentActivity.toggleSearchBottomActionBar();
					break;
				case LINK:
					rootFragmentActivity.clearBottomActionBar();
					break;
				default:
					break;
			}
		}
	}
}
