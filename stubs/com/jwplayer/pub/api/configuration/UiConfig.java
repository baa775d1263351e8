package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.UiGroup;
import java.util.EnumSet;
import java.util.Set;

/** Stand-in for the player SDK's UiConfig: which parts of the player's controls are shown. */
public final class UiConfig {
  private final Set<UiGroup> displayed;

  private UiConfig(Set<UiGroup> displayed) {
    this.displayed = displayed;
  }

  public boolean isCastingMenuDisplayed() {
    return displayed.contains(UiGroup.CASTING_MENU);
  }

  /** A new builder shows every group; one made from a config starts from its groups. */
  public static final class Builder {
    private final EnumSet<UiGroup> displayed;

    public Builder() {
      displayed = EnumSet.allOf(UiGroup.class);
    }

    public Builder(UiConfig config) {
      displayed = EnumSet.noneOf(UiGroup.class);
      displayed.addAll(config.displayed);
    }

    public Builder show(UiGroup group) {
      displayed.add(group);
      return this;
    }

    public Builder hide(UiGroup group) {
      displayed.remove(group);
      return this;
    }

    public UiConfig build() {
      return new UiConfig(EnumSet.copyOf(displayed));
    }
  }
}
