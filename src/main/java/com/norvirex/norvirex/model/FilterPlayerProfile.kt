package com.norvirex.norvirex.model

/** A filter choice of a profile screen (the service detail screens keep an empty list of them). */
class FilterPlayerProfile
