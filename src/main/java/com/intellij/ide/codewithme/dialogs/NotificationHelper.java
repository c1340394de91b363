package com.intellij.ide.codewithme.dialogs;

import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.remote.NotificationActionHolder;
import com.intellij.ide.codewithme.model.NotificationData;
import com.intellij.ide.codewithme.model.NotificationKind;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.sessions.settings.NotificationSettings;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.ReflectLookup;
import com.jetbrains.shared.holder.ValueHolder;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class NotificationHelper {

  public static void applyFocusTraversalKeys(long key, JTextArea area) {
    try {
      Object[] forwardArgs = ReflectLookup.args(KeyStroke.getKeyStroke(decryptString(-719050020 + -(char) -6842,
          -719181090 - -(char) -10546, (int) key)));
      Method forwardFactory = ReflectLookup.method(5813987077775175860L, key);
      Set forward;
      try {
        forward = (Set) forwardFactory.invoke(null, forwardArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
      Object[] backwardArgs = ReflectLookup.args(KeyStroke.getKeyStroke(decryptString(-719050020 + -(char) -6843,
          719181090 - (char) -7951, (int) key)));
      Method backwardFactory = ReflectLookup.method(5813987077775175860L, key);
      Set backward;
      try {
        backward = (Set) backwardFactory.invoke(null, backwardArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void notify(@NlsContexts.NotificationTitle short keyHigh,
                            @NlsContexts.NotificationTitle @NlsContexts.NotificationContent String title, int keyMid,
                            @NlsContexts.NotificationContent String content, NotificationType type, char keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long parseKey = key ^ 0x25424a245858L;
      long notifyKey = key ^ 0x3ecc8a072283L;
      long kindKey = key ^ 0x776ad11b020aL;
      long titleKey = key ^ 0x6710255205b5L;
      long contentKey = key ^ 0x2d83380a3cb7L;
      long typeKey = key ^ 0x5a61bc2ab6c2L;
      int typeKeyHigh = (int) (typeKey >>> 48);
      int typeKeyMid = (int) (typeKey << 16 >>> 32);
      int typeKeyLow = (int) (typeKey << 48 >>> 48);
      String[] flag = getStrings();
      Object[] parseArgs = ReflectLookup.args(parseKey, title, content);
      Method parseMethod = ReflectLookup.method(2650224659304215464L, key);
      NotificationData parsed;
      try {
        parsed = (NotificationData) parseMethod.invoke(null, parseArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      NotificationData kindTarget = parsed;
      Object[] kindArgs = flag;
      if (keyMid > 0) {
        if (kindArgs == null) {
          if (kindTarget == null) {
            Object[] plainArgs = ReflectLookup.args(title, content, type,
                (Function<Notification, Notification>) notification -> notification, notifyKey);
            Method plainNotifyMethod = ReflectLookup.method(2839272525104258946L, key);
            try {
              plainNotifyMethod.invoke(null, plainArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flag == null) {
              return;
            }
          }
          kindTarget = parsed;
        }
        kindArgs = ReflectLookup.args(kindKey);
      }
      Method kindMethod = ReflectLookup.method(2648572184662523520L, key);
      NotificationKind kind;
      try {
        kind = (NotificationKind) kindMethod.invoke(kindTarget, kindArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] titleArgs = ReflectLookup.args(titleKey);
      Method titleMethod = ReflectLookup.method(2649906664892645591L, key);
      String notificationTitle;
      try {
        notificationTitle = (String) titleMethod.invoke(parsed, titleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] contentArgs = ReflectLookup.args(contentKey);
      Method contentMethod = ReflectLookup.method(2649841786732638040L, key);
      String notificationContent;
      try {
        notificationContent = (String) contentMethod.invoke(parsed, contentArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      NotificationKind typeSource = kind;
      Object[] typeArgs = flag;
      NotificationType notificationType;
      if (keyHigh >= 0 && typeArgs == null && typeSource == null) {
        notificationType = type;
      }
      else {
        if (keyHigh >= 0) {
          typeSource = kind;
          typeArgs = ReflectLookup.args((short) typeKeyHigh, typeKeyMid, (char) typeKeyLow);
        }
        Method typeMethod = ReflectLookup.method(2650083008803190042L, key);
        try {
          notificationType = (NotificationType) typeMethod.invoke(typeSource, typeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] notifyArgs = ReflectLookup.args(notificationTitle, notificationContent, notificationType,
          (Function<Notification, Notification>) notification -> {
            try {
              long lambdaKey = 34506472772551L;
              long actionsKey = lambdaKey ^ 0x5477c1070bcL;
              int actionsKeyHigh = (int) (actionsKey >>> 48);
              int actionsKeyMid = (int) (actionsKey << 16 >>> 32);
              int actionsKeyLow = (int) (actionsKey << 48 >>> 48);
              long actionKey = lambdaKey ^ 0x652700dd0d7bL;
              String[] lambdaFlag = getStrings();
              Object[] actionsArgs = ReflectLookup.args((short) actionsKeyHigh, actionsKeyMid, (char) actionsKeyLow);
              Method actionsMethod = ReflectLookup.method(5901362754544077797L, lambdaKey);
              Object actions;
              try {
                actions = actionsMethod.invoke(parsed, actionsArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] iteratorArgs = ReflectLookup.noArgs();
              Method iteratorMethod = ReflectLookup.method(5951686600152622202L, lambdaKey);
              Iterator iterator;
              try {
                iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              while (true) {
                Object[] hasNextArgs = ReflectLookup.noArgs();
                Method hasNextMethod = ReflectLookup.method(5950045803247982967L, lambdaKey);
                boolean hasNext;
                try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                Object[] nextArgs = ReflectLookup.noArgs();
                Method nextMethod = ReflectLookup.method(5949556834343796414L, lambdaKey);
                Object next;
                try {
                  next = nextMethod.invoke(iterator, nextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                NotificationActionHolder holder = (NotificationActionHolder) next;
                Object[] actionArgs = ReflectLookup.args(actionKey);
                Method actionMethod = ReflectLookup.method(5900884951852107686L, lambdaKey);
                NotificationAction action;
                try {
                  action = (NotificationAction) actionMethod.invoke(holder, actionArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Notification withAction = notification.addAction(action);
                if (lambdaFlag != null) {
                  return withAction;
                }
              }
              return notification;
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, notifyKey);
      Method notifyMethod = ReflectLookup.method(2839272525104258946L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static NotificationData parseNotification(@NlsContexts.NotificationTitle long key,
                                                    @NlsContexts.NotificationTitle String title, String content) {
    String[] flag = getStrings();
    try {
      Element e = JDOMUtil.load(content);
      if (!decryptString(920111400 + (char) -24485, -920111400 + -(char) -28025, (int) key).equals(e.getName())) {
        return null;
      }

      Namespace namespace = e.getNamespace();
      String primaryText = e.getChildText(decryptString(920111400 + (char) -24486, 920111400 + 23056, (int) key),
                                          namespace);
      String secondaryText = primaryText;
      if (flag == null) {
        if (secondaryText == null) {
          return null;
        }
        secondaryText = e.getChildText(decryptString(920111400 + (char) -24483, -920111400 - 29213, (int) key),
                                       namespace);
      }
      String kindText = e.getChildText(decryptString(920111400 + (char) -24484, 920111400 + (char) -28915, (int) key),
                                       namespace);
      NotificationKind kind;
      resolveKind:
      {
        boolean matches = decryptString(920111400 + (char) -24481, 920111400 + 29582, (int) key).equals(kindText);
        if (key >= 0L && flag == null) {
          if (matches) {
            kind = (NotificationKind) ReflectLookup.field(8978207063777745145L, key).get(null);
            break resolveKind;
          }
          matches = decryptString(920111400 + (char) -24482, -920111400 + -(char) -30496, (int) key).equals(kindText);
        }
        if (flag == null) {
          if (matches) {
            kind = (NotificationKind) ReflectLookup.field(8977949715833319362L, key).get(null);
            break resolveKind;
          }
          matches = decryptString(920111400 + (char) -24479, 920111400 + (char) -27780, (int) key).equals(kindText);
        }
        if (matches) {
          kind = (NotificationKind) ReflectLookup.field(8978056841488701911L, key).get(null);
          if (flag == null) {
            break resolveKind;
          }
        }
        kind = null;
      }
      Element action = e.getChild(decryptString(920111400 + (char) -24480, -920111400 - 17724, (int) key), namespace);
      Object actionsSource = action;
      List actions;
      collectActions:
      {
        if (key > 0L) {
          if (actionsSource != null) {
            actions = new ArrayList<>();
            List children = action.getChildren(decryptString(920111400 + (char) -24477, 920111400 + 19525, (int) key),
                                               namespace);
            Object[] iteratorArgs = ReflectLookup.noArgs();
            Method iteratorMethod = ReflectLookup.method(9217982508881496089L, key);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(children, iteratorArgs);
            }
            catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
            while (true) {
              Object[] hasNextArgs = ReflectLookup.noArgs();
              Method hasNextMethod = ReflectLookup.method(9218729672189375498L, key);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              }
              catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectLookup.noArgs();
              Method nextMethod = ReflectLookup.method(9217844251522110403L, key);
              Object next;
              try {
                next = nextMethod.invoke(iterator, nextArgs);
              }
              catch (InvocationTargetException ex) {
                throw ex.getTargetException();
              }
              Element entry = (Element) next;
              String entryName = entry.getChildText(decryptString(920111400 + (char) -24478,
                                                                  -920111400 + -(char) -29778, (int) key), namespace);
              if (flag != null) {
                break collectActions;
              }
              if (entryName != null) {
                String actionValue = entry.getChildText(decryptString(920111400 + (char) -24475,
                                                                      -920111400 + -(char) -22844, (int) key), namespace);
                if (key >= 0L && actionValue != null) {
                  Object[] addArgs = ReflectLookup.args(new NameValuePair(entryName, actionValue));
                  Method addMethod = ReflectLookup.method(9157456406891034136L, key);
                  try {
                    addMethod.invoke(actions, addArgs);
                  }
                  catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                  }
                }
              }
            }
            if (flag == null) {
              break collectActions;
            }
          }
          Object[] emptyArgs = ReflectLookup.noArgs();
          Method emptyMethod = ReflectLookup.method(9158588871333261724L, key);
          try {
            actionsSource = emptyMethod.invoke(null, emptyArgs);
          }
          catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
        actions = (List) actionsSource;
      }
      return new XmlNotificationData(kind, secondaryText, title, primaryText, actions);
    }
    catch (Throwable t) {
      return null;
    }
  }

  public static void showInProductDialog(NotificationSettings settings, long key, NotificationData notificationData) {
    try {
      long enabledKey = key ^ 0x300aaae29841L;
      long levelKey = key ^ 0x692fad18cb67L;
      int levelKeyHigh = (int) (levelKey >>> 48);
      int levelKeyMid = (int) (levelKey << 16 >>> 32);
      int levelKeyLow = (int) (levelKey << 48 >>> 48);
      long titleKey = key ^ 0x10ba1c807ac1L;
      long contentKey = key ^ 0x5a2901d843c3L;
      long kindKey = key ^ 0xc0e8c97d7eL;
      long typeKey = key ^ 0x2dcb85f8c9b6L;
      int typeKeyHigh = (int) (typeKey >>> 48);
      int typeKeyMid = (int) (typeKey << 16 >>> 32);
      int typeKeyLow = (int) (typeKey << 48 >>> 48);
      long notifyKey = key ^ 0x4966b3d55df7L;
      String[] flag = getStrings();
      NotificationData titleSource;
      Object[] titleArgs;
      resolveTitle:
      {
        showNotification:
        {
          Object[] enabledArgs = ReflectLookup.args(enabledKey);
          Method enabledMethod = ReflectLookup.method(6594812019166732689L, key);
          int state;
          try {
            state = ((Boolean) enabledMethod.invoke(settings, enabledArgs)).booleanValue() ? 1 : 0;
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (flag == null) {
            if (state == 0) {
              break showNotification;
            }
            titleSource = notificationData;
            titleArgs = flag;
            if (key < 0L) {
              break resolveTitle;
            }
            Object[] levelArgs = ReflectLookup.args((short) levelKeyHigh, levelKeyMid, (char) levelKeyLow);
            Method levelMethod = ReflectLookup.method(6608393895094363059L, key);
            try {
              state = (Integer) levelMethod.invoke(titleSource, levelArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (key > 0L) {
            if (state < 0) {
              break showNotification;
            }
            state = InProductNotificationDialog.enabled() ? 1 : 0;
          }
          if (state == 0) {
            break showNotification;
          }
          Application application = ApplicationManager.getApplication();
          Object[] invokeArgs = ReflectLookup.args((Runnable) () -> {
            try {
              long dialogKey = 52494219326898L;
              long messageIdKey = dialogKey ^ 0x45f2ab7d2743L;
              Object[] messageIdArgs = ReflectLookup.args((short) (int) (messageIdKey >>> 48),
                  (int) (messageIdKey << 16 >>> 32), (char) (int) (messageIdKey << 48 >>> 48));
              Method messageIdMethod = ReflectLookup.method(-5219223500076593257L, dialogKey);
              int messageId;
              try {
                messageId = (Integer) messageIdMethod.invoke(notificationData, messageIdArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] timestampArgs = ReflectLookup.noArgs();
              Method timestampMethod = ReflectLookup.method(-5458861107886346058L, dialogKey);
              long timestamp;
              try {
                timestamp = (Long) timestampMethod.invoke(null, timestampArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              InProductNotificationDialog dialog = new InProductNotificationDialog(null, messageId, timestamp);
              dialog.show();
              dialog.handleAction();
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, ModalityState.nonModal());
          Method invokeMethod = ReflectLookup.method(6344059909472160936L, key);
          try {
            invokeMethod.invoke(application, invokeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (flag == null) {
            return;
          }
        }
        titleSource = notificationData;
        titleArgs = ReflectLookup.args(titleKey);
      }
      Method titleMethod = ReflectLookup.method(6607391673939902371L, key);
      Object notificationTitle;
      try {
        notificationTitle = titleMethod.invoke(titleSource, titleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] contentArgs = ReflectLookup.args(contentKey);
      Method contentMethod = ReflectLookup.method(6607438964212961324L, key);
      Object notificationContent;
      try {
        notificationContent = contentMethod.invoke(notificationData, contentArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] kindArgs = ReflectLookup.args(kindKey);
      Method kindMethod = ReflectLookup.method(6608445265589846516L, key);
      Object kind;
      try {
        kind = kindMethod.invoke(notificationData, kindArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] typeArgs = ReflectLookup.args((short) typeKeyHigh, typeKeyMid, (char) typeKeyLow);
      Method typeMethod = ReflectLookup.method(6607497391401683566L, key);
      Object notificationType;
      try {
        notificationType = typeMethod.invoke(kind, typeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] notifyArgs = ReflectLookup.args(notificationTitle, notificationContent, notificationType,
          (Function<Notification, Notification>) notification -> {
            try {
              long lambdaKey = 16106997586237L;
              long actionsKey = lambdaKey ^ 0x148365c3ba46L;
              int actionsKeyHigh = (int) (actionsKey >>> 48);
              int actionsKeyMid = (int) (actionsKey << 16 >>> 32);
              int actionsKeyLow = (int) (actionsKey << 48 >>> 48);
              long actionKey = lambdaKey ^ 0x74e3190ec781L;
              String[] lambdaFlag = getStrings();
              Object[] actionsArgs = ReflectLookup.args((short) actionsKeyHigh, actionsKeyMid, (char) actionsKeyLow);
              Method actionsMethod = ReflectLookup.method(-7268867056756211425L, lambdaKey);
              Object actions;
              try {
                actions = actionsMethod.invoke(notificationData, actionsArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] iteratorArgs = ReflectLookup.noArgs();
              Method iteratorMethod = ReflectLookup.method(-7466208789392298368L, lambdaKey);
              Iterator iterator;
              try {
                iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              while (true) {
                Object[] hasNextArgs = ReflectLookup.noArgs();
                Method hasNextMethod = ReflectLookup.method(-7464471301966163059L, lambdaKey);
                boolean hasNext;
                try {
                  hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                Object[] nextArgs = ReflectLookup.noArgs();
                Method nextMethod = ReflectLookup.method(-7463867906546404284L, lambdaKey);
                Object next;
                try {
                  next = nextMethod.invoke(iterator, nextArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                NotificationActionHolder holder = (NotificationActionHolder) next;
                Object[] actionArgs = ReflectLookup.args(actionKey);
                Method actionMethod = ReflectLookup.method(-7269312973619589796L, lambdaKey);
                NotificationAction action;
                try {
                  action = (NotificationAction) actionMethod.invoke(holder, actionArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Notification withAction = notification.addAction(action);
                if (lambdaFlag != null) {
                  return withAction;
                }
              }
              return notification;
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, notifyKey);
      Method notifyMethod = ReflectLookup.method(6346531730338341110L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void notifyWithFunction(@NlsContexts.NotificationTitle String title,
                                        @NlsContexts.NotificationContent String content,
                                        NotificationType type, Function action, long key) {
    try {
      long callbackKey = key ^ 0x764d210fd005L;
      Object[] readyArgs = ReflectLookup.args((short) (int) (callbackKey >>> 48), (ApplicationCallback) application -> {
        try {
          long callbackBase = 69961624094316L;
          long expireKey = callbackBase ^ 0x1797473f296fL;
          long notificationKey = callbackBase ^ 0x67e8128ff3cdL;
          Object[] expireArgs = ReflectLookup.args(expireKey, (Predicate<Notification>) n -> {
            try {
              long predicateKey = 114413582654571L;
              String[] predicateFlag = getStrings();
              Object[] typeCompareArgs = ReflectLookup.args(type, n.getType());
              Method typeEquals = ReflectLookup.method(-7070732538918238507L, predicateKey);
              boolean matches;
              try {
                matches = (Boolean) typeEquals.invoke(null, typeCompareArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (predicateFlag != null) {
                return matches;
              }
              if (!matches) {
                return false;
              }
              Object[] titleCompareArgs = ReflectLookup.args(title, n.getTitle());
              Method titleEquals = ReflectLookup.method(-7070732538918238507L, predicateKey);
              try {
                matches = (Boolean) titleEquals.invoke(null, titleCompareArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!matches) {
                return false;
              }
              Object[] contentCompareArgs = ReflectLookup.args(content, n.getContent());
              Method contentEquals = ReflectLookup.method(-7070732538918238507L, predicateKey);
              try {
                matches = (Boolean) contentEquals.invoke(null, contentCompareArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              return matches;
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          Method expireMethod = ReflectLookup.method(-8914615877086351447L, callbackBase);
          try {
            expireMethod.invoke(null, expireArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = ReflectLookup.args(new ExpirableNotification(notificationKey, title, content, type));
          Method applyMethod = ReflectLookup.method(-8656056449982989026L, callbackBase);
          Object notification;
          try {
            notification = applyMethod.invoke(action, applyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Notifications.Bus.notify((Notification) notification);
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }, (int) (callbackKey << 16 >>> 32), (char) (int) (callbackKey << 48 >>> 48));
      Method readyMethod = ReflectLookup.method(431099685888507758L, key);
      try {
        readyMethod.invoke(null, readyArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void expireNotifications(long key, Predicate predicate) {
    try {
      String[] flag = getStrings();
      ExpirableNotification[] notifications = NotificationsManager.getNotificationsManager()
        .getNotificationsOfType(ExpirableNotification.class, null);
      int index = 0;
      while (index < notifications.length) {
        ExpirableNotification notification = notifications[index];
        if (key >= 0L && flag == null) {
          Object[] testArgs = ReflectLookup.args(notification);
          Method testMethod = ReflectLookup.method(-5859248516583172800L, key);
          boolean matches;
          try {
            matches = (Boolean) testMethod.invoke(predicate, testArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matches) {
            notification.expire();
          }
          index++;
        }
        if (flag != null) {
          break;
        }
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void dispatchNotification(long key, Consumer consumer, Runnable runnable) {
    try {
      long callbackKey = key ^ 0x73dc8a4124eaL;
      Object[] readyArgs = ReflectLookup.args((short) (int) (callbackKey >>> 48), new ConsumerRunnable(consumer, runnable),
          (int) (callbackKey << 16 >>> 32), (char) (int) (callbackKey << 48 >>> 48));
      Method readyMethod = ReflectLookup.method(-1075067899659138175L, key);
      try {
        readyMethod.invoke(null, readyArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void runWhenAppReady(@NotNull short keyHigh, @NotNull ApplicationCallback callback, int keyMid,
                                     char keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      String[] flag = getStrings();
      if (flag == null && callback == null) {
        Object[] errorArgs = ReflectLookup.args(0);
        Method errorMethod = ReflectLookup.method(-3006323581159294690L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      SwingUtilities.invokeLater(() -> {
        try {
          long readyKey = 136936192378839L;
          long retryKey = readyKey ^ 0x7f2b0251cbefL;
          long disposedKey = readyKey ^ 0x447d7cdfc4c3L;
          String[] readyFlag = getStrings();
          Application app = ApplicationManager.getApplication();
          retry:
          {
            if (readyFlag == null && app != null && LoadingState.APP_READY.isOccurred()) {
              break retry;
            }
            // Not ready yet: try again after a delay.
            Object[] scheduleArgs = ReflectLookup.args(app == null ? 3000L : 100L, retryKey, (Runnable) () -> {
              try {
                long rescheduleKey = 108434661063643L;
                long callKey = rescheduleKey ^ 0x5ed63e80efbfL;
                Object[] rescheduleArgs = ReflectLookup.args((short) (int) (callKey >>> 48), callback,
                    (int) (callKey << 16 >>> 32), (char) (int) (callKey << 48 >>> 48));
                Method rescheduleMethod = ReflectLookup.method(4197841362036818132L, rescheduleKey);
                try {
                  rescheduleMethod.invoke(null, rescheduleArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              catch (Throwable t) {
                throw sneakyThrow(t);
              }
            });
            Method scheduleMethod = ReflectLookup.method(-8794900950958894411L, readyKey);
            try {
              scheduleMethod.invoke(null, scheduleArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (readyFlag == null) {
              return;
            }
          }
          boolean disposed = app.isDisposed();
          if (disposed) {
            Object[] disposedArgs = ReflectLookup.args(disposedKey);
            Method disposedMethod = ReflectLookup.method(-8794720770337595601L, readyKey);
            try {
              disposedMethod.invoke(callback, disposedArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (readyFlag == null) {
              return;
            }
          }
          Object[] readyArgs = ReflectLookup.args(app);
          Method readyMethod = ReflectLookup.method(-8789057506566904328L, readyKey);
          try {
            readyMethod.invoke(callback, readyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void runAfterAppReady(@NotNull long key, @NotNull Runnable task) {
    try {
      if (key > 0L && task == null) {
        Object[] errorArgs = ReflectLookup.args(1);
        Method errorMethod = ReflectLookup.method(2118668162306044478L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      scheduleRetry:
      {
        LoadingState state = LoadingState.APP_READY;
        if (key <= 0L) {
          return;
        }
        if (!state.isOccurred()) {
          break scheduleRetry;
        }
        Application application = ApplicationManager.getApplication();
        if (application == null) {
          break scheduleRetry;
        }
        ExecutorService executor = AppExecutorUtil.getAppExecutorService();
        Object[] executeArgs = ReflectLookup.args(task);
        Method executeMethod = ReflectLookup.method(2198065587841255432L, key);
        try {
          executeMethod.invoke(executor, executeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return;
      }
      ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
      Object[] scheduleArgs = ReflectLookup.args((Runnable) () -> {
        try {
          long retryBase = 54315608861320L;
          Object[] retryArgs = ReflectLookup.args(retryBase ^ 0x6cf8fb5675ccL, task);
          Method retryMethod = ReflectLookup.method(7532871838047060007L, retryBase);
          try {
            retryMethod.invoke(null, retryArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }, 3000L, TimeUnit.MILLISECONDS);
      Method scheduleMethod = ReflectLookup.method(2173218096966384676L, key);
      try {
        scheduleMethod.invoke(scheduler, scheduleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static void runOnAppExit(@NotNull Runnable r, short keyHigh, int keyMid, char keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long scheduleKey = key ^ 0x4f50acbb4b46L;
      if (r == null) {
        Object[] errorArgs = ReflectLookup.args(2);
        Method errorMethod = ReflectLookup.method(386487236756662788L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      scheduleRetry:
      {
        LoadingState state = LoadingState.APP_READY;
        if (keyMid < 0) {
          return;
        }
        if (!state.isOccurred()) {
          break scheduleRetry;
        }
        Application application = ApplicationManager.getApplication();
        if (keyHigh >= 0) {
          if (application == null) {
            break scheduleRetry;
          }
          application = ApplicationManager.getApplication();
          if (application.isDisposed()) {
            r.run();
            return;
          }
        }
        application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC, new AppClosingListener(r));
        return;
      }
      Object[] scheduleArgs = ReflectLookup.args(3000L, scheduleKey, (Runnable) () -> {
        try {
          long exitBase = 38754631748219L;
          long callKey = exitBase ^ 0x6fce1bff0d05L;
          Object[] retryArgs = ReflectLookup.args(r, (short) (int) (callKey >>> 48),
              (int) (callKey << 16 >>> 32), (char) (int) (callKey << 48 >>> 48));
          Method retryMethod = ReflectLookup.method(796294686554560510L, exitBase);
          try {
            retryMethod.invoke(null, retryArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Method scheduleMethod = ReflectLookup.method(385915752713228828L, key);
      try {
        scheduleMethod.invoke(null, scheduleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean invokeLaterNonModal(Runnable action, short keyHigh, int keyMid, char keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      Object[] invokeArgs = ReflectLookup.args(action, key ^ 0x446b475f99dcL, ModalityState.nonModal());
      Method invokeMethod = ReflectLookup.method(2627220198650988335L, key);
      try {
        return (Boolean) invokeMethod.invoke(null, invokeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean invokeInModalityState(Runnable action, @NotNull long key, @NotNull ModalityState data) {
    try {
      long holderKey = key ^ 0x231d4bc05c65L;
      long resultKey = key ^ 0x7f2d16cd16b5L;
      int resultKeyHigh = (int) (resultKey >>> 48);
      int resultKeyMid = (int) (resultKey << 16 >>> 32);
      int resultKeyLow = (int) (resultKey << 48 >>> 48);
      if (data == null) {
        Object[] errorArgs = ReflectLookup.args(3);
        Method errorMethod = ReflectLookup.method(-4735758523667853026L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      ValueHolder result = new ValueHolder<>(Boolean.TRUE, holderKey);
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          long wrapperKey = 136691197011121L;
          long setKey = wrapperKey ^ 0x3f2026344f23L;
          int setKeyHigh = (int) (setKey >>> 48);
          int setKeyMid = (int) (setKey << 16 >>> 32);
          int setKeyLow = (int) (setKey << 48 >>> 48);
          String[] wrapperFlag = getStrings();
          Application application = ApplicationManager.getApplication();
          if (application != null && !ModalityState.current().accepts(data)) {
            Object[] setArgs = ReflectLookup.args((short) setKeyHigh, setKeyMid, (char) setKeyLow, Boolean.FALSE);
            Method setMethod = ReflectLookup.method(-1822673728910481565L, wrapperKey);
            try {
              setMethod.invoke(result, setArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (wrapperFlag == null) {
              return;
            }
          }
          action.run();
        }
        catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      Object[] getArgs = ReflectLookup.args((short) resultKeyHigh, resultKeyMid, (char) resultKeyLow);
      Method getMethod = ReflectLookup.method(-4728229186921473930L, key);
      Object value;
      try {
        value = getMethod.invoke(result, getArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) value;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static void throwIllegalArgument(int argIndex) {
    long key = 10075093518621L;
    String format = decryptString(-899795550 - -(char) -22391, 899795550 - (char) -31031, (int) key);
    Object[] formatArgs = new Object[3];
    switch (argIndex) {
      case 3:
        formatArgs[0] = decryptString(-899795550 - -(char) -22393, 899795550 - 22149, (int) key);
        break;
      default:
        formatArgs[0] = decryptString(-899795550 - -(char) -22394, 899795550 - (char) -21204, (int) key);
        break;
    }
    formatArgs[1] = decryptString(-899795550 - -(char) -22380, -899795550 - -26869, (int) key);
    switch (argIndex) {
      case 1:
        formatArgs[2] = decryptString(-899795550 - -(char) -22382, -899795550 - -(char) -29017, (int) key);
        break;
      case 2:
        formatArgs[2] = decryptString(-899795550 - -(char) -22381, -899795550 - -20793, (int) key);
        break;
      case 3:
        formatArgs[2] = decryptString(-899795550 - -(char) -22384, 899795550 - 22047, (int) key);
        break;
      default:
        formatArgs[2] = decryptString(-899795550 - -(char) -22379, 899795550 - (char) -16928, (int) key);
        break;
    }
    String message = String.format(format, formatArgs);
    throw new IllegalArgumentException(message);
  }

  private static String[] strings;

  public static void setStrings(String[] value) {
    strings = value;
  }

  public static String[] getStrings() {
    return strings;
  }

  private static final String[] decodedStrings;

  private static final String[] decodedCache;

  // Unpacks the encoded string table read by decryptString.
  static {
    String[] decoded = new String[21];
    int count = 0;
    setStrings(null);
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u000b';
    int position = -1;
    unpack:
    while (true) {
      int partKey = 28;
      position++;
      String part = packed.substring(position, position + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 70;
              break;
            case 1:
              mask = 63;
              break;
            case 2:
              mask = 8;
              break;
            case 3:
              mask = 78;
              break;
            case 4:
              mask = 86;
              break;
            case 5:
              mask = 63;
              break;
            default:
              mask = 3;
              break;
          }
          chars[index] = (char) (chars[index] ^ (partKey ^ mask));
          index++;
        }
        while (index < chars.length);
        String value = new String(chars).intern();
        decoded[count++] = value;
        if (stage == 0) {
          if ((position += partLength) < packedLength) {
            partLength = packed.charAt(position);
          }
          else {
            break unpack;
          }
        }
        else {
          if ((position += partLength) < packedLength) {
            partLength = packed.charAt(position);
            continue unpack;
          }
          packed = "";
          packedLength = packed.length();
          partLength = '\u0018';
          position = -1;
        }
        partKey = 14;
        position++;
        part = packed.substring(position, position + partLength);
        stage = 0;
      }
    }
    decodedStrings = decoded;
    decodedCache = new String[21];
  }

  // Decodes the table entry selected by the keys once and caches the result.
  private static String decryptString(int key1, int key2, int key3) {
    int seed = (key1 ^ key3 ^ 5947) & 65535;
    if (decodedCache[seed] == null) {
      char[] chars = decodedStrings[seed].toCharArray();
      int shift;
      switch (chars[0] & 255) {
        case 0:
          shift = 28;
          break;
        case 1:
          shift = 247;
          break;
        case 2:
          shift = 92;
          break;
        case 3:
          shift = 131;
          break;
        case 4:
          shift = 190;
          break;
        case 5:
          shift = 30;
          break;
        case 6:
          shift = 93;
          break;
        case 7:
          shift = 188;
          break;
        case 8:
          shift = 103;
          break;
        case 9:
          shift = 99;
          break;
        case 10:
          shift = 20;
          break;
        case 11:
          shift = 164;
          break;
        case 12:
          shift = 202;
          break;
        case 13:
          shift = 110;
          break;
        case 14:
          shift = 216;
          break;
        case 15:
          shift = 109;
          break;
        case 16:
          shift = 162;
          break;
        case 17:
          shift = 16;
          break;
        case 18:
          shift = 63;
          break;
        case 19:
          shift = 205;
          break;
        case 20:
          shift = 41;
          break;
        case 21:
          shift = 96;
          break;
        case 22:
          shift = 62;
          break;
        case 23:
          shift = 156;
          break;
        case 24:
          shift = 4;
          break;
        case 25:
          shift = 22;
          break;
        case 26:
          shift = 225;
          break;
        case 27:
          shift = 241;
          break;
        case 28:
          shift = 121;
          break;
        case 29:
          shift = 84;
          break;
        case 30:
          shift = 173;
          break;
        case 31:
          shift = 126;
          break;
        case 32:
          shift = 207;
          break;
        case 33:
          shift = 151;
          break;
        case 34:
          shift = 45;
          break;
        case 35:
          shift = 128;
          break;
        case 36:
          shift = 70;
          break;
        case 37:
          shift = 129;
          break;
        case 38:
          shift = 235;
          break;
        case 39:
          shift = 132;
          break;
        case 40:
          shift = 161;
          break;
        case 41:
          shift = 18;
          break;
        case 42:
          shift = 233;
          break;
        case 43:
          shift = 211;
          break;
        case 44:
          shift = 72;
          break;
        case 45:
          shift = 127;
          break;
        case 46:
          shift = 102;
          break;
        case 47:
          shift = 66;
          break;
        case 48:
          shift = 130;
          break;
        case 49:
          shift = 142;
          break;
        case 50:
          shift = 221;
          break;
        case 51:
          shift = 17;
          break;
        case 52:
          shift = 0;
          break;
        case 53:
          shift = 222;
          break;
        case 54:
          shift = 200;
          break;
        case 55:
          shift = 245;
          break;
        case 56:
          shift = 89;
          break;
        case 57:
          shift = 138;
          break;
        case 58:
          shift = 252;
          break;
        case 59:
          shift = 196;
          break;
        case 60:
          shift = 204;
          break;
        case 61:
          shift = 15;
          break;
        case 62:
          shift = 145;
          break;
        case 63:
          shift = 209;
          break;
        case 64:
          shift = 210;
          break;
        case 65:
          shift = 237;
          break;
        case 66:
          shift = 232;
          break;
        case 67:
          shift = 236;
          break;
        case 68:
          shift = 174;
          break;
        case 69:
          shift = 80;
          break;
        case 70:
          shift = 219;
          break;
        case 71:
          shift = 212;
          break;
        case 72:
          shift = 224;
          break;
        case 73:
          shift = 160;
          break;
        case 74:
          shift = 3;
          break;
        case 75:
          shift = 59;
          break;
        case 76:
          shift = 23;
          break;
        case 77:
          shift = 87;
          break;
        case 78:
          shift = 168;
          break;
        case 79:
          shift = 61;
          break;
        case 80:
          shift = 194;
          break;
        case 81:
          shift = 82;
          break;
        case 82:
          shift = 106;
          break;
        case 83:
          shift = 199;
          break;
        case 84:
          shift = 134;
          break;
        case 85:
          shift = 167;
          break;
        case 86:
          shift = 26;
          break;
        case 87:
          shift = 228;
          break;
        case 88:
          shift = 175;
          break;
        case 89:
          shift = 71;
          break;
        case 90:
          shift = 6;
          break;
        case 91:
          shift = 144;
          break;
        case 92:
          shift = 213;
          break;
        case 93:
          shift = 140;
          break;
        case 94:
          shift = 83;
          break;
        case 95:
          shift = 98;
          break;
        case 96:
          shift = 39;
          break;
        case 97:
          shift = 159;
          break;
        case 98:
          shift = 191;
          break;
        case 99:
          shift = 68;
          break;
        case 100:
          shift = 120;
          break;
        case 101:
          shift = 182;
          break;
        case 102:
          shift = 48;
          break;
        case 103:
          shift = 170;
          break;
        case 104:
          shift = 149;
          break;
        case 105:
          shift = 243;
          break;
        case 106:
          shift = 239;
          break;
        case 107:
          shift = 56;
          break;
        case 108:
          shift = 8;
          break;
        case 109:
          shift = 253;
          break;
        case 110:
          shift = 53;
          break;
        case 111:
          shift = 67;
          break;
        case 112:
          shift = 215;
          break;
        case 113:
          shift = 198;
          break;
        case 114:
          shift = 123;
          break;
        case 115:
          shift = 143;
          break;
        case 116:
          shift = 184;
          break;
        case 117:
          shift = 248;
          break;
        case 118:
          shift = 223;
          break;
        case 119:
          shift = 13;
          break;
        case 120:
          shift = 118;
          break;
        case 121:
          shift = 218;
          break;
        case 122:
          shift = 2;
          break;
        case 123:
          shift = 88;
          break;
        case 124:
          shift = 141;
          break;
        case 125:
          shift = 34;
          break;
        case 126:
          shift = 73;
          break;
        case 127:
          shift = 115;
          break;
        case 128:
          shift = 19;
          break;
        case 129:
          shift = 31;
          break;
        case 130:
          shift = 251;
          break;
        case 131:
          shift = 146;
          break;
        case 132:
          shift = 46;
          break;
        case 133:
          shift = 113;
          break;
        case 134:
          shift = 180;
          break;
        case 135:
          shift = 133;
          break;
        case 136:
          shift = 5;
          break;
        case 137:
          shift = 158;
          break;
        case 138:
          shift = 203;
          break;
        case 139:
          shift = 185;
          break;
        case 140:
          shift = 11;
          break;
        case 141:
          shift = 147;
          break;
        case 142:
          shift = 50;
          break;
        case 143:
          shift = 152;
          break;
        case 144:
          shift = 201;
          break;
        case 145:
          shift = 54;
          break;
        case 146:
          shift = 148;
          break;
        case 147:
          shift = 166;
          break;
        case 148:
          shift = 69;
          break;
        case 149:
          shift = 183;
          break;
        case 150:
          shift = 79;
          break;
        case 151:
          shift = 75;
          break;
        case 152:
          shift = 193;
          break;
        case 153:
          shift = 7;
          break;
        case 154:
          shift = 165;
          break;
        case 155:
          shift = 1;
          break;
        case 156:
          shift = 214;
          break;
        case 157:
          shift = 122;
          break;
        case 158:
          shift = 42;
          break;
        case 159:
          shift = 101;
          break;
        case 160:
          shift = 37;
          break;
        case 161:
          shift = 74;
          break;
        case 162:
          shift = 97;
          break;
        case 163:
          shift = 91;
          break;
        case 164:
          shift = 163;
          break;
        case 165:
          shift = 85;
          break;
        case 166:
          shift = 226;
          break;
        case 167:
          shift = 246;
          break;
        case 168:
          shift = 119;
          break;
        case 169:
          shift = 187;
          break;
        case 170:
          shift = 108;
          break;
        case 171:
          shift = 76;
          break;
        case 172:
          shift = 249;
          break;
        case 173:
          shift = 81;
          break;
        case 174:
          shift = 176;
          break;
        case 175:
          shift = 192;
          break;
        case 176:
          shift = 172;
          break;
        case 177:
          shift = 51;
          break;
        case 178:
          shift = 60;
          break;
        case 179:
          shift = 229;
          break;
        case 180:
          shift = 139;
          break;
        case 181:
          shift = 100;
          break;
        case 182:
          shift = 238;
          break;
        case 183:
          shift = 94;
          break;
        case 184:
          shift = 117;
          break;
        case 185:
          shift = 227;
          break;
        case 186:
          shift = 179;
          break;
        case 187:
          shift = 35;
          break;
        case 188:
          shift = 58;
          break;
        case 189:
          shift = 136;
          break;
        case 190:
          shift = 244;
          break;
        case 191:
          shift = 43;
          break;
        case 192:
          shift = 36;
          break;
        case 193:
          shift = 135;
          break;
        case 194:
          shift = 157;
          break;
        case 195:
          shift = 29;
          break;
        case 196:
          shift = 107;
          break;
        case 197:
          shift = 86;
          break;
        case 198:
          shift = 64;
          break;
        case 199:
          shift = 150;
          break;
        case 200:
          shift = 169;
          break;
        case 201:
          shift = 57;
          break;
        case 202:
          shift = 254;
          break;
        case 203:
          shift = 195;
          break;
        case 204:
          shift = 206;
          break;
        case 205:
          shift = 197;
          break;
        case 206:
          shift = 154;
          break;
        case 207:
          shift = 21;
          break;
        case 208:
          shift = 10;
          break;
        case 209:
          shift = 14;
          break;
        case 210:
          shift = 27;
          break;
        case 211:
          shift = 250;
          break;
        case 212:
          shift = 104;
          break;
        case 213:
          shift = 230;
          break;
        case 214:
          shift = 208;
          break;
        case 215:
          shift = 49;
          break;
        case 216:
          shift = 52;
          break;
        case 217:
          shift = 125;
          break;
        case 218:
          shift = 255;
          break;
        case 219:
          shift = 155;
          break;
        case 220:
          shift = 234;
          break;
        case 221:
          shift = 25;
          break;
        case 222:
          shift = 65;
          break;
        case 223:
          shift = 220;
          break;
        case 224:
          shift = 186;
          break;
        case 225:
          shift = 177;
          break;
        case 226:
          shift = 9;
          break;
        case 227:
          shift = 240;
          break;
        case 228:
          shift = 90;
          break;
        case 229:
          shift = 181;
          break;
        case 230:
          shift = 116;
          break;
        case 231:
          shift = 178;
          break;
        case 232:
          shift = 24;
          break;
        case 233:
          shift = 242;
          break;
        case 234:
          shift = 189;
          break;
        case 235:
          shift = 231;
          break;
        case 236:
          shift = 111;
          break;
        case 237:
          shift = 95;
          break;
        case 238:
          shift = 44;
          break;
        case 239:
          shift = 40;
          break;
        case 240:
          shift = 112;
          break;
        case 241:
          shift = 55;
          break;
        case 242:
          shift = 78;
          break;
        case 243:
          shift = 137;
          break;
        case 244:
          shift = 47;
          break;
        case 245:
          shift = 12;
          break;
        case 246:
          shift = 33;
          break;
        case 247:
          shift = 105;
          break;
        case 248:
          shift = 171;
          break;
        case 249:
          shift = 124;
          break;
        case 250:
          shift = 217;
          break;
        case 251:
          shift = 32;
          break;
        case 252:
          shift = 77;
          break;
        case 253:
          shift = 38;
          break;
        case 254:
          shift = 153;
          break;
        default:
          shift = 114;
      }
      int mixed = key2 ^ key3;
      int evenKey = (mixed & 255) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 65535) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
        }
      }
      decodedCache[seed] = (new String(chars).intern());
    }
    return decodedCache[seed];
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
