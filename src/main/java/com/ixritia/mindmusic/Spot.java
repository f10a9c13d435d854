/*
 * Pairs a Disc with an on/off flag and a stored spiral distance. Switching draws the disc filled
 * when on and as an outline when off.
 */
package com.ixritia.mindmusic;

import android.graphics.Paint;

/**
 * A spot on the spiral that can be turned on or off
 */
public class Spot {
  private int spiralDistance;
  private Disc disc;
  private boolean switchedOn;

  /**
   * @return the disc
   */
  public Disc getDisc() {
    return disc;
  }

  /**
   * @return the switchedOn
   */
  public boolean isSwitchedOn() {
    return switchedOn;
  }

  public void toggleOnOff() {
    switchedOn = !switchedOn;
    setStyle();
  }

  private void setStyle() {
    if (switchedOn) {
      disc.setStyle(Paint.Style.FILL_AND_STROKE);
    } else {
      disc.setStyle(Paint.Style.STROKE);
    }
  }

  public Spot(Disc disc, boolean switchedOn) {
    this.disc = disc;
    // The flag is stored without restyling the disc, so the disc keeps its current style until
    // toggleOnOff, turnOn or turnOff runs.
    this.switchedOn = switchedOn;
  }

  /**
   * @param spiralDistance
   *          the spiralDistance to set
   */
  public void setSpiralDistance(int spiralDistance) {
    // Only stored here, and nothing in this class reads it.
    this.spiralDistance = spiralDistance;
  }

  /**
   * @return the spiralDistance
   */
  public int getSpiralDistance() {
    return spiralDistance;
  }

  public void turnOff() {
    switchedOn = false;
    setStyle();
  }

  public void turnOn() {
    switchedOn = true;
    setStyle();
  }

}
