package de.solrotix;

/**
 * public class for TeldeLin Community Edition
 * 
 */
public class HomeVisu extends TeldeLin {

}
