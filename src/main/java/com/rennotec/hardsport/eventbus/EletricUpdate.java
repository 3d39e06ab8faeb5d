package com.rennotec.hardsport.eventbus;

/**
 * Posted when a new height is picked on the profile screen: what depends on it refreshes.
 */
public class EletricUpdate {
}
