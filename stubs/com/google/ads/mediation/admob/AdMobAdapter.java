// Stand-in for the AdMob mediation adapter class (no ad service is rebuilt here): it only names the
// network that AdRequest extras are meant for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
