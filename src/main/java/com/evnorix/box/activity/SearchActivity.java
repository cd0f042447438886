/*
 * Runs a search screen with a keyword field, a list of suggested keywords loaded once at start,
 * and two result lists that take turns being shown. Typing goes through afterTextChanged, which
 * resets the shared lists and paging and asks searchKeywords for type 9, whose response fills the
 * temporary list. Submitting from the keyboard or tapping a suggestion goes through
 * searchFromView, which does the same reset and asks for type 10, filling the full result list.
 * Both paths store the last matching response in completedData, which the load-more listener reads
 * for the page count, and a response whose keyword no longer matches the field is dropped.
 */
package com.evnorix.box.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.adapter.AdvertisingAdapter;
import com.evnorix.box.adapter.SearchResultAdapter;
import com.evnorix.box.adapter.SearchTempDataAdapter;
import com.evnorix.box.api.AppStatistics;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.SearchCompletedDataEntity;
import com.evnorix.box.entity.SearchDefaultEntity;
import com.evnorix.box.entity.SearchResultEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.filedownloader.DownloadManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements TextWatcher{
    private String logTag = SearchActivity.class.getSimpleName(); // 日志输出标志
    private EditText keywordsEdit;// 搜索栏
    private TextView closeView;// 关闭按钮
    private RecyclerView defaultList;// 默认搜索结果列表
    private LinearLayout defaultLayout;// 默认搜索结果布局
    private LinearLayout noSearchLayout;// 未搜索到内容布局
    private RecyclerView recommendList;// 推荐游戏列表
    private RecyclerView tempList;// 搜索临时列表
    private RecyclerView resultList;// 搜索结果列表
    /**
     * Created on the first type-9 response and then kept, so later responses only append to
     * tempResults and notify it.
     */
    private SearchTempDataAdapter tempAdapter;
    /**
     * Created on the first type-10 response and kept for the activity's life; onResume acts on it
     * only once it exists.
     */
    private SearchResultAdapter completedAdapter;
    /**
     * Backing list handed to tempAdapter; it is cleared and appended in place, never replaced, so
     * the adapter keeps seeing the same list object.
     */
    private List<SearchResultEntity> tempResults = new ArrayList<SearchResultEntity>();
    /**
     * Backing list handed to completedAdapter, kept the same way as tempResults so paging
     * accumulates rows in it.
     */
    private List<SearchResultEntity> completedResults = new ArrayList<SearchResultEntity>();
    private RelativeLayout backLayout;
    /**
     * True only around the setText call in searchFromView, so the text change it causes does not
     * start a second, type-9 request alongside the type-10 one.
     */
    private boolean ignoreTextChange = false;
    /**
     * Next page to request, reset to 1 for every new keyword and raised by the load-more listener
     * before it is compared with the page count.
     */
    private int currentPage = 1;// 滑动到底部后 页面请求数目
    /**
     * Last parsed response whose keyword still matched the field, kept even when its status is a
     * failure; the load-more listener is only attached after this is set.
     */
    private SearchCompletedDataEntity completedData;

    @Override
    protected void setLayout() {

        setContentView(R.layout.activity_serach);
    }

    @Override
    protected void initViews() {
        // toolbar
        keywordsEdit = findView(R.id.et_toolbar_keywords);
        backLayout = findView(R.id.rl_toolbar_back);
        closeView = findView(R.id.tv_sa_close);
        defaultLayout = findView(R.id.activity_search_liner_search_default);
        defaultList = findView(R.id.activity_search_rv_search_default);
        noSearchLayout = findView(R.id.ll_sa_nosearch);
        recommendList = findView(R.id.rv_sa_recommendhor);
        tempList = findView(R.id.activity_search_rv_search_temp);
        resultList = findView(R.id.activity_search_rv_search_result);
        // Each list gets its own layout manager because a RecyclerView cannot share one layout
        // manager instance with another list.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        defaultList.setLayoutManager(layoutManager);
        defaultList.setNestedScrollingEnabled(false);
		defaultList.setHasFixedSize(true);
        defaultList.setItemAnimator(new DefaultItemAnimator());

        MyLinearLayoutManager layout = new MyLinearLayoutManager(this);
        layout.setOrientation(OrientationHelper.VERTICAL);
        tempList.setLayoutManager(layout);
        tempList.setNestedScrollingEnabled(false);
		tempList.setHasFixedSize(true);
        tempList.setItemAnimator(new DefaultItemAnimator());

        MyLinearLayoutManager result = new MyLinearLayoutManager(this);
        result.setOrientation(OrientationHelper.VERTICAL);
        resultList.setLayoutManager(result);
        resultList.setNestedScrollingEnabled(false);
		resultList.setHasFixedSize(true);
        resultList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initData() {

        // 获取搜索默认提示
        loadSearchDefaults();
    }


    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
        keywordsEdit.addTextChangedListener(this);
        // The listener consumes only the search action by returning true; any other action returns
        // false and is left to the default handling.
        keywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isItemClick = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LogUtils.log(logTag,"onEditorAction=="+v.getText().toString());
                    isItemClick = true;
                    // The field itself is passed as the view, so its current text becomes the
                    // keyword of a full search.
                    searchFromView(v);
                }
                return isItemClick;
            }
        });
        // 禁止搜索框输入空格和换行
        keywordsEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source,
                                       int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Input is dropped only when the inserted chunk is exactly one space or one
                // newline: returning "" discards it, and null keeps it. A pasted "a b" differs
                // from " " and is kept as a whole.
                if(source.equals(" ") || source.toString().contentEquals("\n"))
                return "";
                return null;
            }
        }});
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.tv_sa_close:
                // Emptying the field runs afterTextChanged with empty text, which shows the
                // suggestion layout again.
                keywordsEdit.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen the existing result adapter re-registers its listener and
        // refreshes its rows.
        if (completedAdapter != null) {
            completedAdapter.registerListener();
             completedAdapter.refreshData();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit discards both result lists and restarts paging at page 1 before deciding what to
     * show. Text that is empty after trimming shows the defaults alone. Otherwise every list is
     * hidden until a response arrives.
     */
    @Override
    public void afterTextChanged(Editable s) {
        completedResults.clear();
        tempResults.clear();
        currentPage = 1;
        LogUtils.log(logTag,"afterTextChanged==="+s.toString().trim()+"==time=="+System.currentTimeMillis());
        String keywords = s.toString().trim();
        noSearchLayout.setVisibility(View.GONE);
        if (keywords.length() == 0) {
            defaultLayout.setVisibility(View.VISIBLE);
            tempList.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        } else {
            defaultLayout.setVisibility(View.GONE);
           tempList.setVisibility(View.GONE);
           resultList.setVisibility(View.GONE);
            // When the flag is set, the change came from searchFromView, which sends its own
            // request right after.
            if (!ignoreTextChange) {
                searchKeywords(keywords, "1", 9, null);
            }
        }
    }


    // 根据关键词，搜索数据
    private void searchKeywords(final String keywords,String currentPage, final int type,final RecyclerView.ViewHolder holder) {
        // 获取当前用户id及token
        final Map<String, String> map = new HashMap<>();
        // The stored id and token are added only for a logged-in user, so an anonymous request
        // carries only keywords and page.
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(this, "login_data", "is_login", false);
        if (isLogin) {
            String id = (String) SharedPrefsUtils.getPreference(this, "login_data", "user_id", "");
            String token = (String) SharedPrefsUtils.getPreference(this, "login_data", "user_token", "");
            map.put("id", id);
            map.put("token", token);
        }
        // 搜索关键字
        map.put("keywords", keywords+"");
        // 当前页面
        map.put("page", currentPage);
        LogUtils.log(logTag,"getSearchCompleteKeywordsData==keywords=="+keywords+"==page=="+currentPage);
        // 请求接口，获取搜索结果
        String url = "https://api.portal.example/Public/app/index.php?service=Search.Search";
        OkHttpUtils
                .post()
                .url(url)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The load-more holder is hidden for every response, including a stale one
                        // that is dropped just below.
                        if (holder != null) {
                            holder.itemView.setVisibility(View.GONE);
                        }
                        // If "a" and then "ab" are typed, two requests go out; when the "a"
                        // response arrives after the field reads "ab" it is discarded here, so
                        // only results for the current trimmed text are shown.
                        if (!keywords.equals(keywordsEdit.getText().toString().trim())) { // 关键词已改，不要旧的结果
                            return;
                        }
                        LogUtils.log(logTag,"onResponse=="+response);
                        // completedData is replaced before the status checks, so even a failed
                        // response becomes the one whose page count load-more reads.
                        completedData = new SearchCompletedDataEntity(response);
                        LogUtils.log(logTag,"onResponse==getResultEntityArr=="+completedData.getResultEntityArr());
                        if (completedData != null && completedData.getRet() == BaseEntity.RET_SUCCESS) {
                            if (completedData.getCode() == BaseEntity.CODE_SUCCESS) {
                                // Only the exact value 10 selects the full result list. Every
                                // other value, including the holder position that load-more passes
                                // as the type, selects the temporary list.
                                if (type == 10) {
                                    showSearchResults(10);
                                } else {
                                    showSearchResults(9);// 临时请求页面

                                }
                            } else {
                                // The failure branches only log, leaving list visibility as the
                                // caller set it.
                                LogUtils.log(logTag,"getSubMsg=="+completedData.getSubMsg());
                            }
                        } else {
                            LogUtils.log(logTag,"getMsg=="+completedData.getMsg());
                        }
                    }

                    @Override
                    public void onError(final Call call, final Exception e, final int id) {
                        LogUtils.log(logTag,"exception=="+e.getMessage());
                        if (holder != null) {
                            holder.itemView.setVisibility(View.GONE);
                        }
                        // A transport error hides the load-more holder and shows a generic
                        // message; nothing is retried.
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                });
    }


    // 获取搜索结果默认数据
    private void loadSearchDefaults() {
        // 获取当前用户id及token
        Map<String, String> params = new HashMap<>();
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(this, "login_data", "is_login", false);
        if (isLogin) {
            String id = (String) SharedPrefsUtils.getPreference(this, "login_data", "user_id", "");
            String token = (String) SharedPrefsUtils.getPreference(this, "login_data", "user_token", "");
            params.put("id", id);
            params.put("token", token);
        }
        // 请求接口获取默认搜索页面数据
        String url = "https://api.portal.example/Public/app/index.php?service=Search.GetSearch";
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        SearchDefaultEntity searchEntity = new SearchDefaultEntity(response);
                        LogUtils.log(logTag,"advertisingAdapter=response=="+response);
                        if (searchEntity != null && searchEntity.getRet() == BaseEntity.RET_SUCCESS) {
                            if (searchEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                // The recommended keyword becomes the field's hint, and the
                                // keyword list feeds a new adapter whose clicks run a full search
                                // through itemClickListener.
                                keywordsEdit.setHint(searchEntity.getTuiKeywords());
                                AdvertisingAdapter advertisingAdapter = new AdvertisingAdapter(SearchActivity.this,searchEntity.getKeywordsArr());
                                defaultList.setAdapter(advertisingAdapter);
                                advertisingAdapter.setOnItemClickListener(itemClickListener);
                            } else {
                                // A failed code shows the server's sub-message, while a failed ret
                                // falls through to the generic error message below.
                                ToastUtils.showToastText(searchEntity.getSubMsg());
                                LogUtils.log(logTag,"getSubMsg==="+searchEntity.getSubMsg());
                            }
                        } else {
                            ToastUtils.showToastResource(R.string.down_error_message);
                            LogUtils.log(logTag,"getSubMsg==="+searchEntity.getMsg());
                        }
                    }

                    @Override
                    public void onError(final Call call, final Exception e, final int id) {
                        ToastUtils.showToastResource(R.string.down_error_message);
                        LogUtils.log(logTag,"onError==="+e.getMessage());
                    }
                });
    }


    // 设置模块 是否可见
    public void setItemVisible(boolean isVisible, View item){
        //确保获取到recycleview的参数
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item.getLayoutParams();

        // Showing restores a wrap-content height and full width. Hiding also sets both sizes to 0,
        // so the row takes no space even while it is still measured.
        if (isVisible) {
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            item.setVisibility(View.VISIBLE);

        } else{
            item.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        // Setting the params again is needed so the changed sizes take effect in a new layout
        // pass. The item must be a RecyclerView child, or the cast above fails.
        item.setLayoutParams(layoutParams);
    }


    // 监听特色提示点击
    private ViewPositionListener itemClickListener =new ViewPositionListener() {
        @Override
        public void onViewClick(View v, int position) {
            // Suggestion rows must be TextViews, because their text is read as the keyword.
            searchFromView((TextView)v);
        }
    };
    // 监听滑动到底部，加载更多
    private RecyclerClickListener loadMoreListener = new RecyclerClickListener() {
        @Override
        public void onHolderClick(RecyclerView.ViewHolder holder, int position) {
            // The page is raised before the check. With a page count of 3 and currentPage 1, two
            // bottom reaches request pages 2 and 3; the third makes it 4, which exceeds 3, so the
            // holder is collapsed and no request is sent.
            currentPage++;
            LogUtils.log(logTag,"滑动到底部了=="+holder);
            if (currentPage <= completedData.getPageCount()) {
                setItemVisible(true,holder.itemView);
                // Later pages reuse the field's current text, and the holder is passed so the
                // response callback can hide it.
                searchKeywords(keywordsEdit.getText().toString(), currentPage + "", position, holder);
            } else {
                setItemVisible(false,holder.itemView);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // A tapped result row starts a new full search with the row's text, so the row view
            // must be a TextView.
            searchFromView((TextView)view);
        }
    };


    /*
    获取搜索完成数据
    */
    private void showSearchResults(int type) {

        // Both branches follow one pattern: build the adapter on the shared list the first time,
        // afterwards append the new entries and notify. Pages therefore pile up, so a 10-entry
        // page followed by another 10-entry page leaves 20 rows.
        if (type == 10) {
            if (completedAdapter == null) {
                completedResults.addAll(completedData.getResultEntityArr());
                LogUtils.log(logTag,"setCompletedAdapter==SEARCH_COMPLETED_DATA=="+completedData.getResultEntityArr()+"==searchResultList=="+completedResults.hashCode());
                // The result adapter also receives DownloadManager's current info list along with
                // the results.
                completedAdapter = new SearchResultAdapter(SearchActivity.this,completedResults,DownloadManager.getInstance().getAllInfos());
                resultList.setAdapter(completedAdapter);
            } else {
                completedResults.addAll(completedData.getResultEntityArr());
                completedAdapter.notifyDataSetChanged();
                LogUtils.log(logTag,"SEARCH_COMPLETED_DATA==notifyDataSetChanged="+completedResults);
            }
            // The listener is set again on every response; this is harmless because it is always
            // the same instance.
            completedAdapter.setItemClickListener(loadMoreListener);
            resultList.setVisibility(View.VISIBLE);
            tempList.setVisibility(View.GONE);
        } else {
            if (tempAdapter == null) {
                tempResults.addAll(completedData.getResultEntityArr());
                LogUtils.log(logTag,"setCompletedAdapter==SEARCH_TEMP_DATA=="+completedData.getResultEntityArr()+"==searchTempList=="+tempResults);
                tempAdapter = new SearchTempDataAdapter(SearchActivity.this,tempResults);
                tempList.setAdapter(tempAdapter);
            } else {
                tempResults.addAll(completedData.getResultEntityArr());
                LogUtils.log(logTag,"SEARCH_TEMP_DATA=notifyDataSetChanged="+tempResults);
                tempAdapter.notifyDataSetChanged();
            }
            tempAdapter.setItemClickListener(loadMoreListener);
            tempList.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
        // The no-results layout shows whenever the list just displayed has no entries, for example
        // when page 1 returns an empty array.
        noSearchLayout.setVisibility((type == 10 ? completedResults : tempResults).isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * This repeats the reset that afterTextChanged does, so a submitted search also starts from
     * page 1 with empty lists.
     */
    private void searchFromView(TextView view) {
        defaultLayout.setVisibility(View.GONE);
        tempList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        completedResults.clear();
        tempResults.clear();
        currentPage = 1;
        // setText runs afterTextChanged synchronously. The flag makes that call skip its type-9
        // request, and it is cleared once setText has returned.
        ignoreTextChange = true;
        String keywords = view.getText().toString().trim();
        keywordsEdit.setText(keywords);
        LogUtils.log(logTag,"setText==="+keywords+"==time=="+System.currentTimeMillis());
        // The cursor is moved to the end of the new text.
        keywordsEdit.setSelection(keywords.length());
        ignoreTextChange = false;
        LogUtils.log(logTag,"isItemClick==="+System.currentTimeMillis());
        // A submitted keyword always gets the full result list through type 10, and the search is
        // also counted through AppStatistics.
        searchKeywords(keywords, "1", 10, null);
        AppStatistics as  = new AppStatistics();
        as.countSearch(keywords);
    }

}
