package com.yt.lottery.model;

import java.util.List;

/**
 * Response of the news list request: {"data":[...]}, one page of items.
 */
public class LotteryModel {
    private List<LotteryItemModel> data;

    public List<LotteryItemModel> getData() {
        return data;
    }
}
