package com.velvera.live.api

import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.BasketballPlayer
import com.velvera.live.entity.BasketballScoreRanking
import com.velvera.live.entity.BasketballStat
import com.velvera.live.entity.Competition
import com.velvera.live.entity.Country
import com.velvera.live.entity.IndexItem
import com.velvera.live.entity.League
import com.velvera.live.entity.Live
import com.velvera.live.entity.MatchDetail
import com.velvera.live.entity.Player
import com.velvera.live.entity.TeamInfo
import com.velvera.live.entity.User
import com.velvera.net.retrofit.RetrofitManager
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/** The countries of an area and the competitions of the area or of one of its countries. */
class AreaCompetitions {
    var countries: List<Country>? = null
    var competitions: List<Competition>? = null
}

/** The box score of a basketball match. */
class MatchPlayers {
    var home: List<BasketballPlayer>? = null
    var away: List<BasketballPlayer>? = null
}

/** Past meetings of a match's teams and the home team's recent matches, as positional rows. */
class Analysis {
    var homeId: String? = null
    var vs: List<MutableList<Any?>>? = null
    var history: List<MutableList<Any?>>? = null
}

/** The match data, league and competition part of the velvera API. */
interface MatchApi {
    @GET("app/competition/list") fun competitions(@Query("type") type: Int, @Query("level") level: Int?): Observable<Reply<List<Competition>>>
    @GET("app/competition/area") fun areaCompetitions(@Query("type") type: Int, @Query("areaId") areaId: String?, @Query("countryId") countryId: String?): Observable<Reply<AreaCompetitions>>
    @GET("app/league/list") fun leagues(): Observable<Reply<List<League>>>
    @FormUrlEncoded @POST("app/league/star") fun starLeague(@Field("token") token: String?, @Field("id") id: String?, @Field("star") star: Int): Observable<Reply<Boolean>>
    @GET("app/live/list") fun lives(@Query("type") type: Int): Observable<Reply<List<Live>>>
    @GET("app/match/detail") fun matchDetail(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<MatchDetail>>
    @GET("app/match/players") fun players(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<MatchPlayers>>
    @GET("app/match/index") fun index(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<List<IndexItem>>>
    @GET("app/match/index/detail") fun indexDetail(@Query("type") type: Int, @Query("id") id: String, @Query("company") company: Int, @Query("index") index: Int): Observable<Reply<List<List<Any?>>>>
    @GET("app/match/analysis") fun analysis(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<Analysis>>
    @GET("app/league/basketball/stat") fun basketballStat(@Query("competitionId") competitionId: String?, @Query("type") type: String?): Observable<Reply<BasketballStat>>
    @GET("app/league/basketball/ranking") fun basketballRanking(@Query("competitionId") competitionId: String?): Observable<Reply<List<BasketballScoreRanking.Row>>>
    @GET("app/league/teams") fun teams(@Query("competitionId") competitionId: String?, @Query("ids") ids: String?): Observable<Reply<List<TeamInfo>>>
    @GET("app/league/players") fun leaguePlayers(@Query("competitionId") competitionId: String?): Observable<Reply<List<Player>>>
}

private val matchApi: MatchApi get() = RetrofitManager.create(MatchApi::class.java)

/** Competitions of a type (1 football, 2 basketball); level 1 gives the first-level ones only. */
fun Model.getCompetitions(type: Int, level: Int?): Observable<List<Competition>> = matchApi.competitions(type, level).unwrap()

fun Model.getAreaCompetition(type: Int, areaId: String?, countryId: String?): Observable<AreaCompetitions> =
    matchApi.areaCompetitions(type, areaId, countryId).unwrap()

fun Model.getLeagues(): Observable<List<League>> = matchApi.leagues().unwrap()

fun Model.starLeague(id: String?, star: Boolean): Observable<Boolean> = matchApi.starLeague(User.token, id, if (star) 1 else 0).unwrap()

/** Live rooms of a match type (0 all), hottest first. */
fun Model.getLives(type: Int): Observable<List<Live>> = matchApi.lives(type).unwrap()

fun Model.getMatchDetail(type: Int?, id: String?): Observable<MatchDetail> = matchApi.matchDetail(type, id).unwrap()

fun Model.getPlayers(type: Int?, id: String?): Observable<MatchPlayers> = matchApi.players(type, id).unwrap()

/** The odds of a match by company (initial and latest). */
fun Model.getIndex(type: Int?, id: String?): Observable<List<IndexItem>> = matchApi.index(type, id).unwrap()

/** One company's odds history of one market (1-based tab index), as positional rows. */
fun Model.getIndexDetail(type: Int, id: String, company: Int, index: Int): Observable<List<List<Any?>>> =
    matchApi.indexDetail(type, id, company, index).unwrap()

fun Model.getAnalysis(type: Int?, id: String?): Observable<Analysis> = matchApi.analysis(type, id).unwrap()

/** Team and player statistics of a basketball league, ranked by the statistic type (null: points). */
fun Model.getBasketballStat(competitionId: String?, type: String?): Observable<BasketballStat> =
    matchApi.basketballStat(competitionId, type).unwrap()

fun Model.getBasketballRanking(competitionId: String?): Observable<List<BasketballScoreRanking.Row>> =
    matchApi.basketballRanking(competitionId).unwrap()

/** The teams of a league, or the teams with the given comma-separated ids. */
fun Model.getTeams(competitionId: String?, ids: String?): Observable<List<TeamInfo>> = matchApi.teams(competitionId, ids).unwrap()

fun Model.getLeaguePlayers(competitionId: String?): Observable<List<Player>> = matchApi.leaguePlayers(competitionId).unwrap()
