package com.rennotec.hardsport.eventbus;

/**
 * Posted when the profile screen saves or closes: what shows the profile reloads it.
 */
public class InfoChanged {
}
