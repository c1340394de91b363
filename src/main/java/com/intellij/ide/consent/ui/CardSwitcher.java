/*
 * Takes consent statuses through Consumer.accept and holds the panel, its CardLayout and the card
 * container. The body of accept is empty, so no status switches a card.
 */
package com.intellij.ide.consent.ui;

import java.awt.CardLayout;
import java.util.function.Consumer;
import javax.swing.JPanel;

final class CardSwitcher implements Consumer<ConsentStatus> {
  private final GdprConsentPanel panel;
  private final CardLayout layout;
  private final JPanel cards;

  CardSwitcher(GdprConsentPanel panel, CardLayout layout, JPanel cards) {
    this.panel = panel;
    this.layout = layout;
    this.cards = cards;
  }

  @Override
  public void accept(ConsentStatus status) {
  }
}
