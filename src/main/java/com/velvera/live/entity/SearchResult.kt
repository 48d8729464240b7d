package com.velvera.live.entity

class SearchResult
