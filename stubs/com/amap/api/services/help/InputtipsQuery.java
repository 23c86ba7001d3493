// Stand-in for the AMap search SDK's InputtipsQuery: the typed keyword and the city to prefer.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
