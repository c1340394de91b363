package com.intellij.ide.consent.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.consent.dialogs.QuitComponent;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.support.service.SupportService;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GdprConsentPanel extends JPanel implements Disposable {
  private static final Logger LOG;
  private final ConsentHost owner;
  private SessionState state;
  private SessionModel model;
  private final String title;
  private final Runnable callback;
  @Nullable
  private final ConsentForm consentPanel;
  private static final String[] STRING_POOL;
  private static final String[] STRING_CACHE;

  // Fills the encoded string pool from two blocks of length-prefixed pieces.
  static {
    String[] pool = new String[39];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char pieceLength = '\r';
    int index = -1;
    int mask = 15;
    boolean lastBlock = false;
    while (true) {
      index++;
      String piece = data.substring(index, index + pieceLength);
      char[] chars = piece.toCharArray();
      int position = 0;
      do {
        int salt;
        switch (position % 7) {
          case 0:
            salt = 52;
            break;
          case 1:
            salt = 21;
            break;
          case 2:
            salt = 92;
            break;
          case 3:
            salt = 89;
            break;
          case 4:
            salt = 28;
            break;
          case 5:
            salt = 24;
            break;
          default:
            salt = 98;
            break;
        }
        chars[position] = (char) (chars[position] ^ (mask ^ salt));
        position++;
      }
      while (position < chars.length);
      pool[count++] = new String(chars).intern();
      if ((index += pieceLength) < dataLength) {
        pieceLength = data.charAt(index);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      pieceLength = '\u0006';
      index = -1;
      mask = 4;
      lastBlock = true;
    }
    STRING_POOL = pool;
    STRING_CACHE = new String[39];
    LOG = Logger.getInstance(GdprConsentPanel.class);
  }

  public GdprConsentPanel(@NotNull ConsentHost owner, @NotNull SessionModel model, @NotNull SessionState state,
                          @NotNull Runnable callback, PanelMode mode, long key, @NotNull @NlsSafe String title) {
    long consentKey = key ^ 0x7d93e6c24bf8L;
    long formKey = key ^ 0x47a1ef945b05L;
    long listenerKey = key ^ 0x47a493c211b3L;
    long layoutKey = key ^ 0x5d05ee5f0517L;
    this.title = title;
    this.owner = owner;
    this.model = model;
    this.state = state;
    this.callback = callback;
    Consent consent = mode == PanelMode.WITHOUT_CONSENT ? null : ConsentProvider.getConsent(consentKey);
    this.consentPanel = consent != null ? new ConsentForm(consent, formKey) : null;
    this.owner.addDisposable((short) (listenerKey >>> 48), new HostListener(this), (int) (listenerKey << 16 >>> 32),
                             (char) listenerKey);
    buildHeader(mode, layoutKey);
    setBackground(JBColor.background());
    owner.addDisposable((short) (listenerKey >>> 48), new PanelDisposer(this), (int) (listenerKey << 16 >>> 32),
                        (char) listenerKey);
  }

  @Override
  public void dispose() {
    long key = 43102691257071L;
    long checkKey = key ^ 0xde0c79b7effL;
    long stopKey = key ^ 0x3c1ce67a9421L;
    if (isAccepted(checkKey, model)) {
      model.shutdown(stopKey);
    }
    if (isAccepted(checkKey, state)) {
      state.stop(stopKey);
    }
  }

  private void buildHeader(PanelMode mode, long key) {
    long topBarKey = key ^ 0x6a8e505efaa1L;
    long headerKey = key ^ 0x59bdd600fe31L;
    long statusListenerKey = key ^ 0x719a02d384bfL;
    long consentCardKey = key ^ 0x64b36cbe21d6L;
    long feedbackCardKey = key ^ 0x10f2327c4090L;
    long infoCardKey = key ^ 0xaa2a2fbfb04L;
    long cardKey = key ^ 0x57ef457160edL;
    long listenerKey = key ^ 0x1aa17d9d14a4L;
    setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 1.0;
    constraints.insets = JBInsets.emptyInsets();

    constraints.fill = GridBagConstraints.HORIZONTAL;
    add(createTopBar(topBarKey), constraints);

    constraints.fill = GridBagConstraints.NONE;

    Icon applicationIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
    Icon successIcon = AllIcons.General.SuccessLogin;
    JLabel iconLabel = new JLabel();
    if (applicationIcon != null) {
      constraints.gridy++;
      constraints.insets = JBUI.insetsBottom(24);
      iconLabel.setIcon(applicationIcon);
      add(iconLabel, constraints);
    }
    constraints.gridy++;
    constraints.insets = JBInsets.emptyInsets();

    String headerText = mode.getHeader(headerKey, title);
    JLabel label = new JLabel(headerText);
    label.setFont(JBFont.h1());
    add(label, constraints);

    model.addStatusListener(status -> {
      long statusKey = 113675509310304L;
      Icon statusIcon = status == ConsentStatus.SUCCESS ? successIcon : applicationIcon;
      iconLabel.setIcon(statusIcon);
      String text = status == ConsentStatus.SUCCESS
                    ? IdeBundle.message(decode(-609868710 - 20589, 609868710 + (char) -25402, (int) statusKey), title)
                    : headerText;
      label.setText(text);
    }, statusListenerKey);

    JComponent consentCard = createHeader(consentCardKey);
    JComponent feedbackCard = createFeedbackForm(feedbackCardKey);
    JComponent infoCard = createInfoPanel(infoCardKey);

    CardLayout cardLayout = new CardLayout();
    JPanel cardPanel = new JPanel(cardLayout);
    cardPanel.setOpaque(false);
    cardPanel.add(ConsentStatus.SUCCESS.name(), consentCard);
    cardPanel.add(ConsentStatus.ACCEPTED.name(), feedbackCard);
    cardPanel.add(decode(-1902481050 - -(char) -1264, 1902481050 - (char) -7109, (int) key), infoCard);
    cardLayout.show(cardPanel, mode.getCardName(cardKey, model));
    if (mode == PanelMode.STATIC) {
      model.addListener((short) (listenerKey >>> 48), new ModelListener(this), (int) (listenerKey << 16 >>> 32),
                        (char) listenerKey);
    }
    else {
      // Switches the visible card when the model reports a new status
      CardSwitcher switcher = new CardSwitcher(this, cardLayout, cardPanel);
      model.addListener((short) (listenerKey >>> 48), switcher, (int) (listenerKey << 16 >>> 32), (char) listenerKey);
      model.addStatusListener(switcher, statusListenerKey);
    }

    constraints.gridy++;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1.0;
    add(cardPanel, constraints);
  }

  private JComponent createTopBar(long key) {
    long listenerKey = key ^ 0x702f2dc3ee05L;
    JBBox box = JBBox.createHorizontalBox();
    box.setMinimumSize(new Dimension(0, 75));
    box.setPreferredSize(new Dimension(0, 75));
    box.setOpaque(false);
    ActionLink link = new ActionLink(IdeBundle.message(decode(-557440710 + -(char) -30108, 557440710 + 14759, (int) key)),
                                     event -> {
                                       long linkKey = 130350903385827L;
                                       if (!isAccepted(linkKey ^ 0x5c5ec8484af3L, state)) {
                                         return;
                                       }
                                       state.cancel(linkKey ^ 0x6da2e9a9a02dL);
                                     });
    link.setVisible(false);
    link.setBorder(JBUI.Borders.empty(12));
    link.setAlignmentX(LEFT_ALIGNMENT);
    link.setAlignmentY(TOP_ALIGNMENT);
    model.addListener((short) (listenerKey >>> 48), new LinkVisibilityUpdater(this, link),
                      (int) (listenerKey << 16 >>> 32), (char) listenerKey);
    box.add(link);
    return box;
  }

  private JComponent createHeader(long key) {
    long buttonKey = key ^ 0x1ef4691a469dL;
    long quitKey = key ^ 0x16025e1273faL;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);

    GridBagConstraints gb = new GridBagConstraints();
    gb.gridx = 0;
    gb.gridy = 0;
    gb.fill = GridBagConstraints.NONE;
    gb.anchor = GridBagConstraints.CENTER;
    gb.weightx = 1.0;
    gb.insets = JBUI.insetsTop(22);

    if (consentPanel != null) {
      panel.add(consentPanel, gb);
    }
    else {
      panel.add(Box.createVerticalStrut(40), gb);
    }
    gb.gridy++;
    gb.insets = JBUI.insetsTop(26);
    JButton ok = ButtonFactory.createButton(
      buttonKey,
      IdeBundle.message(decode(-1125760230 - -(char) -5686, -1125629160 + -(char) -9344, (int) key)),
      event -> runCallback(77628594978968L ^ 0x4e5618d7a2a5L));
    int width = 121;
    int height = 38;
    ok.setPreferredSize(new JBDimension(width, height));
    ok.setMinimumSize(new JBDimension(width, height));

    panel.add(ok, gb);
    gb.gridy++;
    gb.weighty = 1.0d;
    gb.insets = JBInsets.emptyInsets();
    panel.add(Box.createGlue(), gb);

    gb.gridy++;
    gb.weighty = 0.0d;
    gb.anchor = GridBagConstraints.WEST;
    gb.insets = JBUI.insets(0, 20, 20, 0);
    QuitComponent quitComponent = new QuitComponent(owner, quitKey);
    quitComponent.setOpaque(false);
    panel.add(quitComponent, gb);

    return panel;
  }

  void runCallback(long key) {
    if (consentPanel != null) {
      consentPanel.runCallback(key ^ 0x44bea4c85d15L);
    }
    callback.run();
  }

  private JComponent createFeedbackForm(long key) {
    long buttonKey = key ^ 0x4a4f99dfd09L;
    long listenerKey = key ^ 0x1003df66efa0L;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    GridBag gb = new GridBag()
      .setDefaultAnchor(GridBagConstraints.CENTER)
      .setDefaultFill(GridBagConstraints.BOTH)
      .setDefaultWeightX(1.0d)
      .setDefaultInsets(JBInsets.emptyInsets());

    JEditorPane infoDescription = new JEditorPane();
    infoDescription.setEditable(false);
    infoDescription.setContentType(decode(744477600 + (char) -15407, -744608670 - -(char) -8631, (int) key));
    infoDescription.setOpaque(false);
    infoDescription.addHyperlinkListener(new FeedbackHyperlinkListener(this, infoDescription));
    infoDescription.setAlignmentX(CENTER_ALIGNMENT);

    JBTextField field = new JBTextField();
    TextFieldSupport.install(field);
    field.setAlignmentX(CENTER_ALIGNMENT);
    field.getEmptyText().setText(IdeBundle.message(decode(744477600 + (char) -15402, 744477600 + (char) -2087, (int) key)));
    field.setOpaque(false);
    field.addKeyListener(new FeedbackKeyListener(this, field));
    field.getDocument().addDocumentListener(new FeedbackDocumentListener(this, field));

    JButton submit = ButtonFactory.createButton(
      buttonKey,
      IdeBundle.message(decode(744477600 + (char) -15401, -744477600 + -(char) -21309, (int) key)),
      event -> submitText(110480168179405L ^ 0x40cb2a7a3406L, field));
    int width = 121;
    int height = 38;
    submit.setPreferredSize(new JBDimension(width, height));
    submit.setMinimumSize(new JBDimension(width, height));
    model.addListener((short) (listenerKey >>> 48), new FeedbackFormUpdater(this, infoDescription, field, submit),
                      (int) (listenerKey << 16 >>> 32), (char) listenerKey);
    model.addListener((short) (listenerKey >>> 48), new FeedbackFieldUpdater(this, field),
                      (int) (listenerKey << 16 >>> 32), (char) listenerKey);
    panel.add(infoDescription, gb.nextLine().next().insets(20, 120, 0, 120));
    panel.add(field, gb.nextLine().next().insets(22, 150, 0, 150));
    panel.add(submit, gb.nextLine().next().insetTop(25).fillCellNone().weightx(0.0));
    panel.add(Box.createVerticalGlue(), gb.nextLine().next().weighty(1.0));

    return panel;
  }

  private void submitText(long key, JTextComponent field) {
    long checkKey = key ^ 0xe63665576dbL;
    long hintKey = key ^ 0x6d732ab87ddbL;
    long submitKey = key ^ 0x1a71bc2fa7b4L;
    long settingsKey = key ^ 0x7cb33fba8e88L;
    long performedKey = key ^ 0x75eae5707248L;
    if (!isAccepted(checkKey, state)) {
      setMessageProperties(field, IdeBundle.message(decode(-22544040 - -4352, 22544040 - 2792, (int) key)), hintKey);
      return;
    }
    state.userResponseText((short) (submitKey >>> 48), (int) (submitKey << 16 >>> 32), (char) submitKey,
                           field.getText().trim());
    FeedbackSettings.getInstance(settingsKey).changeFeedbackPerformedState(performedKey);
  }

  // Without a message the first property is cleared, the second always holds the message itself
  private static void setMessageProperties(JComponent component, @Nls @Nullable String message, long key) {
    String propertyKey = decode(-737137680 - -17298, 737137680 - 10877, (int) key);
    String propertyValue = message != null ? decode(-737137680 - -17309, 737137680 - 14935, (int) key) : null;
    component.putClientProperty(propertyKey, propertyValue);
    component.putClientProperty(decode(-737137680 - -17308, 737137680 - 9264, (int) key), message);
  }

  private JComponent createInfoPanel(long key) {
    long listKey = key ^ 0x30088c2cfb56L;
    long listenerKey = key ^ 0x7e1211233572L;
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    GridBag gb = new GridBag()
      .setDefaultAnchor(GridBagConstraints.CENTER)
      .setDefaultFill(GridBagConstraints.NONE)
      .setDefaultWeightX(0, 1.0)
      .setDefaultWeightX(1, 0.0)
      .setDefaultWeightX(2, 1.0)
      .setDefaultWeightY(0.0);
    JComponent logoComponent = createListPanel(listKey);
    JLabel label = new JLabel(IdeBundle.message(decode(-500818470 + -(char) -12240, 500949540 - (char) -4029, (int) key)));
    label.setForeground(PanelColors.LABEL_FOREGROUND);

    ActionLink retryLink = new ActionLink(IdeBundle.message(decode(-500818470 + -(char) -12241, 500818470 + (char) -13137,
                                                                   (int) key)),
                                          it -> {
                                            AppExecutorUtil.getAppExecutorService().execute(() -> {
                                              long urlKey = 45144584325251L;
                                              try {
                                                String url = SessionLinks.getSessionUrl(urlKey ^ 0x6e746e757a8dL);
                                                BrowserUtil.browse(url);
                                              }
                                              catch (IOException e) {
                                                LOG.error(decode(-183104790 - -27927, 183104790 - 28764, (int) urlKey), e);
                                              }
                                            });
                                          });

    ActionLink yetAnotherLink = new ActionLink(IdeBundle.message(decode(-500818470 + -(char) -12242, 500818470 + (char) -5595,
                                                                        (int) key)),
                                               e -> BrowserUtil.browse(decode(1229305530 - (char) -22056,
                                                                              -1229305530 - -(char) -19268,
                                                                              (int) 61343788629089L)));

    JLabel runningLabel = new JLabel(IdeBundle.message(decode(-500818470 + -(char) -12243, 500818470 + (char) -6660, (int) key)),
                               AnimatedIcon.Default.INSTANCE,
                               SwingConstants.LEADING);
    ActionLink restartIdeLink = new ActionLink(IdeBundle.message(decode(-500818470 + -(char) -12244, 500949540 - (char) -3437,
                                                                        (int) key)),
                                               e -> {
                                                 long restartKey = 66510149229999L;
                                                 long checkKey = restartKey ^ 0x16aefed309bfL;
                                                 long terminateKey = restartKey ^ 0x2752df32e361L;
                                                 long managerKey = restartKey ^ 0x647ea73cf1ecL;
                                                 long sessionKey = restartKey ^ 0x271de80620a7L;
                                                 long closeKey = restartKey ^ 0x61585d5b5c75L;
                                                 if (isAccepted(checkKey, state)) {
                                                   state.terminate(terminateKey);
                                                 }
                                                 SessionManager.getInstance(managerKey)
                                                   .restartSession((short) (sessionKey >>> 48), (int) (sessionKey << 16 >>> 32),
                                                                   (char) sessionKey);
                                                 owner.close(closeKey, true, null);
                                               });
    JBBox applicationRunningPanel = JBBox.createHorizontalBox();
    applicationRunningPanel.add(runningLabel);
    applicationRunningPanel.add(Box.createHorizontalStrut(5));
    applicationRunningPanel.add(restartIdeLink);
    applicationRunningPanel.setVisible(false);
    model.addListener((short) (listenerKey >>> 48), new RestartPanelUpdater(this, applicationRunningPanel),
                      (int) (listenerKey << 16 >>> 32), (char) listenerKey);

    JBBox retryPanel = JBBox.createHorizontalBox();
    retryPanel.add(label);
    retryPanel.add(Box.createHorizontalStrut(5));
    retryPanel.add(retryLink);
    retryPanel.setBorder(JBUI.Borders.empty());

    panel.add(Box.createHorizontalGlue(), gb.nextLine().next());
    panel.add(logoComponent, gb.next().insets(JBUI.insetsTop(32)));
    panel.add(Box.createHorizontalGlue(), gb.next());
    panel.add(retryPanel, gb.nextLine().next().coverLine(3).insetTop(22));
    panel.add(applicationRunningPanel, gb.nextLine().next().coverLine(3).insetTop(25));
    panel.add(Box.createVerticalGlue(), gb.nextLine().next().coverLine(3).weighty(1.0));
    panel.add(yetAnotherLink, gb.nextLine().next().coverLine(3).insetBottom(16));

    return panel;
  }

  private static boolean isAccepted(long key, Stoppable it) {
    return it != null && !it.isStopped(key ^ 0x5f188fd02176L);
  }

  @NotNull
  private JComponent createListPanel(long key) {
    long buttonKey = key ^ 0x5abdbbf4dc8dL;
    long loadKey = key ^ 0x66cd60b55e6L;
    JPanel listPanel = new JPanel(new GridBagLayout());
    listPanel.setOpaque(false);
    listPanel.setBorder(JBUI.Borders.empty());
    GridBag gb = new GridBag().setDefaultWeightX(1.0).setDefaultFill(GridBagConstraints.HORIZONTAL)
      .setDefaultPaddingX(0)
      .setDefaultInsets(JBUI.emptyInsets());

    JButton remoteConnectionButton = ButtonFactory.createButton(
      buttonKey,
      IdeBundle.message(decode(1846120950 + 9475, 1846120950 + 21657, (int) key)),
      event -> onItemAction(null, event, 78082477824260L ^ 0x35ce3731e3c0L));
    remoteConnectionButton.setPreferredSize(new JBDimension(230, 38));
    remoteConnectionButton.setMinimumSize(new JBDimension(230, 38));
    listPanel.add(remoteConnectionButton, gb.nextLine().next());
    loadAsync(services -> {
      long separatorKey = 26245625765590L ^ 0x35ab92ec25ddL;
      if (!services.isEmpty()) {
        listPanel.add(createSeparator(separatorKey), gb.nextLine().next().insets(5, 0, 5, 0));
        JBBox box = createBox();
        services.forEach(pair -> {
          if (box.getComponentCount() > 0) {
            box.add(Box.createHorizontalGlue());
          }
          box.add(createIconButton(pair.first, pair.second, 43616522898200L ^ 0xdd3aec24a07L));
        });
        listPanel.add(box, gb.nextLine().next());
        revalidate();
      }
    }, loadKey);
    return listPanel;
  }

  @NotNull
  private static JBBox createBox() {
    return new ServiceIconBox(BoxLayout.X_AXIS);
  }

  private JComponent createIconButton(SupportService service, Image image, long key) {
    long titleKey = key ^ 0x44ba344fd8eaL;
    JButton button = new IconButton(this);
    button.getAccessibleContext().setAccessibleName(
      service.getTitle((short) (titleKey >>> 48), (int) (titleKey << 16 >>> 32), (char) titleKey));
    Icon icon = image != null ? new ImageIcon(image) : AllIcons.General.NotificationWarning;
    button.setIcon(icon);
    button.setOpaque(false);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    button.setContentAreaFilled(false);
    button.addActionListener(event -> onItemAction(service, event, 106172573813706L ^ 0x125df3e7710eL));
    Dimension size = button.getPreferredSize();
    size.width = 30;
    button.setPreferredSize(size);
    return button;
  }

  private void loadAsync(Consumer<? super List<Pair<SupportService, Image>>> resultProcessor, long key) {
    model.loadServices(key ^ 0x25e2671162daL)
      .orTimeout(5000L, TimeUnit.MILLISECONDS)
      .exceptionally(throwable -> Collections.emptyList())
      .thenApplyAsync(types -> ContainerUtil.map(types, type -> new Pair<>(type, loadImage(type, 3061112745779L ^ 0x2d8e697a1944L))),
                      AppExecutorUtil.getAppExecutorService())
      .thenAcceptAsync(resultProcessor, EdtExecutorService.getInstance());
  }

  private static Image loadImage(SupportService type, long key) {
    String resource;
    if (UIUtil.isUnderDarcula()) {
      resource = type.getSupportIconLinkDark(key ^ 0x23bd12fa8a3dL);
    }
    else {
      resource = type.getSupportIconLinkLight(key ^ 0x184c0a0b5d49L);
    }
    try {
      // One link value is replaced by an embedded SVG instead of being downloaded
      if (resource.equals(decode(772526580 + 29950, -772526580 + -(char) -21424, (int) key))) {
        String svg = decode(772526580 + 29951, 772526580 + 28415, (int) key);
        return SVGLoader.load(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), 1.0F);
      }
      return SVGLoader.load(new URL(resource), 1.0F);
    }
    catch (IOException error) {
      LOG.warn(decode(772526580 + 29948, 772526580 + (char) -22941, (int) key) + resource, error);
    }
    catch (Exception e) {
      LOG.error(decode(772526580 + 29949, 772526580 + (char) -30861, (int) key), e);
    }
    return null;
  }

  private void onItemAction(SupportService type, ActionEvent event, long key) {
    long selectKey = key ^ 0x70ac216ad1baL;
    long idKey = key ^ 0x79d93d97f01bL;
    long collectorKey = key ^ 0x2acef7861687L;
    long logKey = key ^ 0x21f1208e66ffL;
    state.typeSelected(selectKey, type);
    String serviceId = type == null
                       ? decode(915655020 + (char) -16167, -915655020 + -(char) -3647, (int) key)
                       : type.getId(idKey);
    FeedbackUsageCollector.getInstance(collectorKey)
      .logEvent(FeedbackUsageCollector.SERVICE_CLICKED, FeedbackUsageCollector.SERVICE_ID, serviceId, logKey,
                FusInputEvent.from(event));
  }

  @NotNull
  private static JComponent createSeparator(long key) {
    SeparatorWithText caption = new SeparatorWithText();
    caption.setCaption(IdeBundle.message(decode(-1541383200 - -12203, -1541383200 - -15674, (int) key)));
    caption.setCaptionCentered(true);
    caption.setFont(JBFont.regular());
    return caption;
  }

  private void showTooltip(@NotNull @Nls String message, long key, @NotNull JComponent component) {
    JPanel panel = new JPanel();
    panel.add(new JLabel(message));
    panel.setBackground(JBColor.background());
    panel.setBorder(JBUI.Borders.customLine(JBColor.gray));
    Popup tooltip = createPopup(component, panel);
    tooltip.show();
    new Alarm(this).addRequest(() -> tooltip.hide(), 3000);
  }

  private static Popup createPopup(JComponent component, JComponent panel) {
    Dimension size = panel.getPreferredSize();
    int x = component.getSize().width / 2 - size.width / 2;
    int y = -size.height - 5;
    Point point = new Point(x, y);
    SwingUtilities.convertPointToScreen(point, component);
    return PopupFactory.getSharedInstance().getPopup(component, panel, point.x, point.y);
  }

  // Decodes a pooled string; the third argument is the caller's key
  private static String decode(int first, int second, int key) {
    int index = (first ^ key ^ 0xfffff095) & 0xffff;
    if (STRING_CACHE[index] == null) {
      char[] chars = STRING_POOL[index].toCharArray();
      int mask;
      switch (chars[0] & 0xff) {
        case 0: mask = 18; break;
        case 1: mask = 78; break;
        case 2: mask = 122; break;
        case 3: mask = 90; break;
        case 4: mask = 70; break;
        case 5: mask = 112; break;
        case 6: mask = 91; break;
        case 7: mask = 23; break;
        case 8: mask = 92; break;
        case 9: mask = 102; break;
        case 10: mask = 192; break;
        case 11: mask = 38; break;
        case 12: mask = 125; break;
        case 13: mask = 128; break;
        case 14: mask = 3; break;
        case 15: mask = 100; break;
        case 16: mask = 20; break;
        case 17: mask = 110; break;
        case 18: mask = 222; break;
        case 19: mask = 25; break;
        case 20: mask = 180; break;
        case 21: mask = 34; break;
        case 22: mask = 242; break;
        case 23: mask = 48; break;
        case 24: mask = 143; break;
        case 25: mask = 162; break;
        case 26: mask = 4; break;
        case 27: mask = 55; break;
        case 28: mask = 187; break;
        case 29: mask = 197; break;
        case 30: mask = 14; break;
        case 31: mask = 183; break;
        case 32: mask = 15; break;
        case 33: mask = 26; break;
        case 34: mask = 98; break;
        case 35: mask = 217; break;
        case 36: mask = 96; break;
        case 37: mask = 228; break;
        case 38: mask = 225; break;
        case 39: mask = 142; break;
        case 40: mask = 45; break;
        case 41: mask = 81; break;
        case 42: mask = 77; break;
        case 43: mask = 104; break;
        case 44: mask = 56; break;
        case 45: mask = 76; break;
        case 46: mask = 186; break;
        case 47: mask = 215; break;
        case 48: mask = 113; break;
        case 49: mask = 115; break;
        case 50: mask = 82; break;
        case 51: mask = 80; break;
        case 52: mask = 191; break;
        case 53: mask = 52; break;
        case 54: mask = 144; break;
        case 55: mask = 235; break;
        case 56: mask = 209; break;
        case 57: mask = 182; break;
        case 58: mask = 166; break;
        case 59: mask = 126; break;
        case 60: mask = 208; break;
        case 61: mask = 135; break;
        case 62: mask = 0; break;
        case 63: mask = 16; break;
        case 64: mask = 19; break;
        case 65: mask = 213; break;
        case 66: mask = 167; break;
        case 67: mask = 119; break;
        case 68: mask = 138; break;
        case 69: mask = 232; break;
        case 70: mask = 5; break;
        case 71: mask = 230; break;
        case 72: mask = 163; break;
        case 73: mask = 36; break;
        case 74: mask = 170; break;
        case 75: mask = 190; break;
        case 76: mask = 132; break;
        case 77: mask = 178; break;
        case 78: mask = 40; break;
        case 79: mask = 95; break;
        case 80: mask = 227; break;
        case 81: mask = 103; break;
        case 82: mask = 99; break;
        case 83: mask = 218; break;
        case 84: mask = 116; break;
        case 85: mask = 219; break;
        case 86: mask = 189; break;
        case 87: mask = 85; break;
        case 88: mask = 239; break;
        case 89: mask = 111; break;
        case 90: mask = 253; break;
        case 91: mask = 155; break;
        case 92: mask = 121; break;
        case 93: mask = 109; break;
        case 94: mask = 216; break;
        case 95: mask = 148; break;
        case 96: mask = 108; break;
        case 97: mask = 130; break;
        case 98: mask = 87; break;
        case 99: mask = 31; break;
        case 100: mask = 200; break;
        case 101: mask = 71; break;
        case 102: mask = 214; break;
        case 103: mask = 84; break;
        case 104: mask = 58; break;
        case 105: mask = 93; break;
        case 106: mask = 250; break;
        case 107: mask = 118; break;
        case 108: mask = 145; break;
        case 109: mask = 169; break;
        case 110: mask = 137; break;
        case 111: mask = 53; break;
        case 112: mask = 165; break;
        case 113: mask = 164; break;
        case 114: mask = 12; break;
        case 115: mask = 6; break;
        case 116: mask = 212; break;
        case 117: mask = 226; break;
        case 118: mask = 86; break;
        case 119: mask = 221; break;
        case 120: mask = 245; break;
        case 121: mask = 105; break;
        case 122: mask = 64; break;
        case 123: mask = 149; break;
        case 124: mask = 207; break;
        case 125: mask = 234; break;
        case 126: mask = 204; break;
        case 127: mask = 249; break;
        case 128: mask = 114; break;
        case 129: mask = 152; break;
        case 130: mask = 7; break;
        case 131: mask = 60; break;
        case 132: mask = 1; break;
        case 133: mask = 61; break;
        case 134: mask = 206; break;
        case 135: mask = 32; break;
        case 136: mask = 210; break;
        case 137: mask = 89; break;
        case 138: mask = 13; break;
        case 139: mask = 201; break;
        case 140: mask = 176; break;
        case 141: mask = 158; break;
        case 142: mask = 157; break;
        case 143: mask = 134; break;
        case 144: mask = 62; break;
        case 145: mask = 203; break;
        case 146: mask = 199; break;
        case 147: mask = 141; break;
        case 148: mask = 185; break;
        case 149: mask = 21; break;
        case 150: mask = 146; break;
        case 151: mask = 224; break;
        case 152: mask = 120; break;
        case 153: mask = 94; break;
        case 154: mask = 156; break;
        case 155: mask = 50; break;
        case 156: mask = 194; break;
        case 157: mask = 33; break;
        case 158: mask = 66; break;
        case 159: mask = 57; break;
        case 160: mask = 123; break;
        case 161: mask = 73; break;
        case 162: mask = 136; break;
        case 163: mask = 140; break;
        case 164: mask = 151; break;
        case 165: mask = 252; break;
        case 166: mask = 247; break;
        case 167: mask = 22; break;
        case 168: mask = 231; break;
        case 169: mask = 59; break;
        case 170: mask = 124; break;
        case 171: mask = 46; break;
        case 172: mask = 88; break;
        case 173: mask = 243; break;
        case 174: mask = 241; break;
        case 175: mask = 193; break;
        case 176: mask = 233; break;
        case 177: mask = 220; break;
        case 178: mask = 69; break;
        case 179: mask = 179; break;
        case 180: mask = 174; break;
        case 181: mask = 211; break;
        case 182: mask = 172; break;
        case 183: mask = 133; break;
        case 184: mask = 173; break;
        case 185: mask = 244; break;
        case 186: mask = 153; break;
        case 187: mask = 68; break;
        case 188: mask = 27; break;
        case 189: mask = 101; break;
        case 190: mask = 79; break;
        case 191: mask = 251; break;
        case 192: mask = 175; break;
        case 193: mask = 248; break;
        case 194: mask = 195; break;
        case 195: mask = 223; break;
        case 196: mask = 42; break;
        case 197: mask = 43; break;
        case 198: mask = 24; break;
        case 199: mask = 107; break;
        case 200: mask = 49; break;
        case 201: mask = 205; break;
        case 202: mask = 240; break;
        case 203: mask = 254; break;
        case 204: mask = 159; break;
        case 205: mask = 54; break;
        case 206: mask = 83; break;
        case 207: mask = 2; break;
        case 208: mask = 177; break;
        case 209: mask = 198; break;
        case 210: mask = 63; break;
        case 211: mask = 106; break;
        case 212: mask = 17; break;
        case 213: mask = 168; break;
        case 214: mask = 255; break;
        case 215: mask = 181; break;
        case 216: mask = 188; break;
        case 217: mask = 8; break;
        case 218: mask = 30; break;
        case 219: mask = 139; break;
        case 220: mask = 44; break;
        case 221: mask = 202; break;
        case 222: mask = 97; break;
        case 223: mask = 238; break;
        case 224: mask = 184; break;
        case 225: mask = 10; break;
        case 226: mask = 154; break;
        case 227: mask = 35; break;
        case 228: mask = 28; break;
        case 229: mask = 47; break;
        case 230: mask = 160; break;
        case 231: mask = 9; break;
        case 232: mask = 37; break;
        case 233: mask = 67; break;
        case 234: mask = 150; break;
        case 235: mask = 75; break;
        case 236: mask = 72; break;
        case 237: mask = 11; break;
        case 238: mask = 161; break;
        case 239: mask = 229; break;
        case 240: mask = 117; break;
        case 241: mask = 131; break;
        case 242: mask = 147; break;
        case 243: mask = 41; break;
        case 244: mask = 127; break;
        case 245: mask = 39; break;
        case 246: mask = 246; break;
        case 247: mask = 236; break;
        case 248: mask = 237; break;
        case 249: mask = 29; break;
        case 250: mask = 74; break;
        case 251: mask = 196; break;
        case 252: mask = 51; break;
        case 253: mask = 171; break;
        case 254: mask = 65; break;
        default: mask = 129; break;
      }
      int seed = second ^ key;
      int evenKey = (seed & 0xff) - mask;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - mask;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      STRING_CACHE[index] = new String(chars).intern();
    }
    return STRING_CACHE[index];
  }
}
