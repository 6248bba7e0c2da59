package com.norvirex.norvirex.model;

/** A round of a tournament. */
public class Round {
}
