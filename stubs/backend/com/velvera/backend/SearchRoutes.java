// Part of the backend stand-in (the app's server cannot be had here): the search sheet's calls,
// the hot search words and the live rooms found by a word, with the hot rooms for an empty result.
package com.velvera.backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.velvera.backend.Store.map;

final class SearchRoutes implements Backend.Module {
    private static final int HOT_WORDS = 10;
    private Store store;

    @Override
    public void install(Backend b) {
        store = b.store;
        b.route("/app/search/hot", r -> {
            // the words searched most that still find a room, then the hottest rooms' anchors and leagues
            List<String> searched = new ArrayList<>(store.searches.keySet());
            searched.sort((x, y) -> store.searches.get(y) - store.searches.get(x));
            Set<String> words = new LinkedHashSet<>();
            for (String w : searched) if (!lives(w).isEmpty()) words.add(w);
            for (Map<String, Object> l : byHeat(store.lives)) {
                words.add(AppRoutes.s(l.get("nickname")));
                words.add(AppRoutes.s(l.get("short_name_zh")));
            }
            List<Object> out = new ArrayList<>();
            for (String w : words) if (!w.isEmpty() && out.size() < HOT_WORDS) out.add(map("name", w));
            return out;
        });
        b.route("/app/search/live", r -> {
            String word = r.str("keyword") == null ? "" : r.str("keyword").trim();
            if (word.isEmpty()) throw new Backend.Fail(1, "no keyword");
            store.searches.merge(word, 1, Integer::sum);
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> l : byHeat(store.lives)) if (AppRoutes.num(l, "is_hot") == 1) hot.add(l);
            return map("search_list", lives(word), "hot_list", hot);
        });
    }

    /** The rooms whose anchor, title or league contains the word (any case), hottest first. */
    private List<Map<String, Object>> lives(String word) {
        String k = word.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : byHeat(store.lives)) {
            for (String f : new String[]{"nickname", "room_title", "short_name_zh"}) {
                if (AppRoutes.s(l.get(f)).toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(l);
                    break;
                }
            }
        }
        return out;
    }

    private static List<Map<String, Object>> byHeat(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort((x, y) -> Long.compare(AppRoutes.num(y, "heat"), AppRoutes.num(x, "heat")));
        return out;
    }
}
