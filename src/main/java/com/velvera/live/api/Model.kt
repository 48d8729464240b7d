package com.velvera.live.api

import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.event.TokenExpireEvent
import com.velvera.base.model.BaseModel
import com.velvera.live.entity.BallCircle
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.entity.ExchangeDetail
import com.velvera.live.entity.HomeOption
import com.velvera.live.entity.IMAnchor
import com.velvera.live.entity.Live
import com.velvera.live.entity.Match
import com.velvera.live.entity.News2
import com.velvera.live.entity.NoticeConfig
import com.velvera.live.entity.Recommend
import com.velvera.live.entity.User
import com.velvera.net.retrofit.RetrofitManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The velvera API client: each call runs on io, arrives on the main thread and hands on the
 * reply's data (a reply with another code than 0 arrives as ApiException).
 */
object Model : BaseModel() {

    val api: Api get() = RetrofitManager.create(Api::class.java)

    fun recommendForYou(): Observable<List<Recommend>> = api.recommend(User.token).unwrap()

    fun getHotMatch(): Observable<List<Match>> = api.hotMatch().unwrap()

    fun getTodayHotMatch(): Observable<List<Match>> = api.todayHotMatch().unwrap()

    /** Matches of one type (1 football, 2 basketball, 0 all), every day. */
    fun getSchedule(type: Int): Observable<List<Match>> = api.matches(type, null).unwrap()

    fun hostRankingList(): Observable<List<IMAnchor>> = api.anchorRanking(User.token).unwrap()

    fun heartBeat(userType: Int, userId: String): Observable<Boolean> = api.heartBeat(userType, userId).unwrap()

    fun heartLogCustomer(): Observable<Boolean> = api.heartLogCustomer(User.token).unwrap()

    val noticeConfig: Observable<NoticeConfig>?
        get() = api.noticeConfig().unwrap().map { Gson().fromJson(it, NoticeConfig::class.java) }

    val exchangeList: Observable<List<ExchangeDetail>>
        get() = api.exchangeList(User.token).unwrap()

    fun getHomeOptions(): Observable<List<HomeOption>> = api.homeOptions().unwrap()

    fun getLiveList(type: Int, page: Int, size: Int): Observable<List<Live>> = api.lives(type, page, size).unwrap()

    fun getNewsList(page: Int, size: Int): Observable<News2> = api.news(page, size).unwrap()

    fun getNewsDetail(id: String?): Observable<News2.ListBean> = api.newsDetail(id).unwrap()

    /** The rooms the logged-in user watched, latest first. */
    fun getWatchHistory(): Observable<List<Live>> = api.watchHistory(User.token).unwrap()

    fun ballNewsDetail(id: Int): Observable<BallCircle> = api.ballDetail(User.token, id).unwrap()

    /** Likes (isZan 1) or unlikes a post (type 1) or a comment (type 2); gives its new like count. */
    fun ballNewsZan(id: Int, type: Int, isZan: Int): Observable<Int> = api.ballZan(User.token, id, type, isZan).unwrap()

    fun ballNewsComment(id: Int, parent: Int, text: String): Observable<BallCircleDiscuss> =
        api.ballComment(User.token, id, parent, text).unwrap()

    fun ballNewsCommentList(id: Int, parent: Int, page: Int, limit: Int): Observable<List<BallCircleDiscuss>> =
        api.ballComments(User.token, id, parent, page, limit).unwrap()

    @Suppress("UNCHECKED_CAST")
    fun <T> Observable<Reply<T>>.unwrap(): Observable<T> =
        map { reply ->
            if (reply.time > 0) TimeUtil.setServerTime(reply.time)
            // 401 to a logged-in user: the server no longer accepts the token
            if (reply.code == 401 && User.isLogin()) EventBus.getDefault().post(TokenExpireEvent())
            if (reply.code != 0) throw ApiException(reply.code, reply.msg)
            reply.data as T
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
