package com.yt.lottery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yt.lottery.R;
import com.yt.lottery.adapter.MyRecycleViewAdapter;
import com.yt.lottery.model.LotteryItemModel;
import com.yt.lottery.model.LotteryModel;
import com.yt.lottery.retrofit.ApiServer;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The news list of one category. Page 1 is loaded when the page opens, and the next page is
 * appended each time the list is scrolled to its end.
 */
public class HomeFragment extends Fragment {
    private static final String CATEGORY_ID = "category_id";
    private static final int PAGE_SIZE = 10;
    private RecyclerView recyclerView;
    private MyRecycleViewAdapter adapter;
    private ApiServer apiServer;
    private int categoryId;
    private int currPage;
    private boolean isLoading;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static Fragment newInstance(int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        categoryId = getArguments().getInt(CATEGORY_ID);
        // The endpoints carry absolute URLs, so the base url only has to be a valid one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiServer.BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiServer = retrofit.create(ApiServer.class);
        initUI(view);
        getData(1);
        return view;
    }

    private void initUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end is reached when the list can no longer scroll down.
                if (adapter != null && !isLoading && !recyclerView.canScrollVertically(1)) {
                    getData(currPage + 1);
                }
            }
        });
    }

    /**
     * The request runs on an io thread; its result is handed to the main thread before it
     * touches the views.
     */
    private void getData(final int page) {
        isLoading = true;
        apiServer.getShuangseqiuList(categoryId, page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<LotteryModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                Toast.makeText(getContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNext(final LotteryModel lotteryModel) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                updateUI(page, lotteryModel.getData());
                            }
                        });
                    }
                });
    }

    /**
     * Page 1 creates the adapter, which needs at least three items for its banner, so a shorter
     * first page shows no list. Later pages are appended; an empty page leaves currPage as it is.
     */
    private void updateUI(int page, List<LotteryItemModel> list) {
        if (list == null) {
            return;
        }
        if (page == 1) {
            if (list.size() >= 3) {
                adapter = new MyRecycleViewAdapter(getContext(), list);
                recyclerView.setAdapter(adapter);
                currPage = page;
            }
        } else if (list.size() > 0) {
            adapter.addList(list);
            currPage = page;
        }
    }
}
