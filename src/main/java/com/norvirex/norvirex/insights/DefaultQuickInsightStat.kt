package com.norvirex.norvirex.insights

import java.io.Serializable

/** A quick insight statement that the opening screen hands on (extra_quick_insights). */
class DefaultQuickInsightStat(var title: String? = null, var statement: String? = null) : Serializable
