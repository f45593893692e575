/*
 * Counts stub hits in memory and checks them against a daily limit taken from a replaceable
 * licensing provider. A daemon thread started at class load first restores the day start and count
 * from an encrypted file in the license directory. Then, every 30 seconds, it rolls the count over
 * at a new day, writes both values back and refreshes the cached limit. Callers use hit and
 * hitLimitReached without taking the lock. The file holds two longs: the day's midnight in
 * milliseconds, then the hit count.
 */
package com.ellelia.stub.lic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * API for Ustub license management and hits counting.
 *
 *
 */
public class UStubLic {

  private static final String NL_FNAME = "sblcthpt.enc";
  private static final int DUMP_FREQUENCY_MS = 30000;
  private static final String NL_ALGORITHM = "DES";
  private static final String NL_CHARSET = "UTF-8";
  private static final int UNLIMITED = -1;

  /**
   * Starts as the default provider, whose all-false flags give a daily limit of 0 until another
   * provider is set.
   */
  private static IStubLicensing _stubLicensing = new DefaultStubLicensing();

  /**
   * Atomic so that hit can be called from many threads without the lock.
   */
  private static AtomicLong _hCntr = new AtomicLong(0); // stub hits
  /**
   * The daemon thread waits on this monitor, and each wait lasts at most 30 seconds.
   */
  private static final Object _lock = new Object();
  /**
   * Midnight of the day the counter belongs to. It is 0 until initHCntr reads or sets it.
   */
  private static volatile long _tStmp = 0; // millis
  /**
   * -1 means no limit. The limit stays unlimited until the first refresh, about 30 seconds after
   * class load.
   */
  private static volatile long _dailyLimit = UNLIMITED;


  static {
    final Thread daemon = new Thread() {
      public void run() {
        initHCntr();
        synchronized(_lock) {
          while (true) {
            try {
              _lock.wait(DUMP_FREQUENCY_MS);
            } catch (InterruptedException ignored) {}
            // The rollover check runs before the write, so a reset to zero is saved in the same
            // cycle.
            checkTStmp();
            writeHCntr();
            _dailyLimit = getDailyLimit();
          }
        }
      }
    };

    // As a daemon, the endless loop does not keep the JVM from exiting.
    daemon.setDaemon(true);
    daemon.start();
  }

  public static void setStubLicensing(IStubLicensing stubLicensing) {
    _stubLicensing = stubLicensing;
  }

  /**
   * The comparison is strict: with a limit of 1000, a count of 1000 still passes and a count of
   * 1001 reports true. With the default limit of 0, any hit reaches it. The UNLIMITED test is
   * needed because every count exceeds -1.
   */
  public static boolean hitLimitReached() {
    if (_hCntr.get() > _dailyLimit && _dailyLimit != UNLIMITED) {
      return true;
    }
    return false;
  }

  /**
   * The highest enabled tier wins: for example, with both the 1K and 100K flags set the result is
   * 100000. With no flag set, it stays 0.
   */
  public static long getDailyLimit() {
    long limit = 0;
    if (_stubLicensing.isStubUnlimitedEnabled()) {
      limit = UNLIMITED;
    } else if (_stubLicensing.isStub1MillionEnabled()) {
      limit = 1000000;
    } else if (_stubLicensing.isStub500KEnabled()) {
      limit = 500000;
    } else if (_stubLicensing.isStub100KEnabled()) {
      limit = 100000;
    } else if (_stubLicensing.isStub50KEnabled()) {
      limit = 50000;
    } else if (_stubLicensing.isStub25KEnabled()) {
      limit = 25000;
    } else if (_stubLicensing.isStub10KEnabled()) {
      limit = 10000;
    } else if (_stubLicensing.isStub1KEnabled()) {
      limit = 1000;
    }
    return limit;
  }

  /**
   * The TreeMap returns keys in sorted order. A limit of 25000 gives the key "25000 Hits/Day"
   * mapped to true, and a limit of 0 gives "0 Hits/Day".
   */
  public static Map<String, Boolean> getLicenseFeatures() {
    Map<String, Boolean> ret = new TreeMap<String, Boolean>();
    long limit = getDailyLimit();
    if (limit == 1000) {
      ret.put("Developer Sandbox 1000 Hits/Day", true);
    } else if (limit == UNLIMITED) {
      ret.put("Unlimited Hits/Day", _stubLicensing.isStubUnlimitedEnabled());
    } else {
      ret.put(limit + " Hits/Day", true);
    }
    ret.put("Validate", _stubLicensing.isValidateEnabled());
    ret.put("Virtualize", _stubLicensing.isVirtualizeEnabled());
    return ret;
  }

  public static void hit() {
    _hCntr.incrementAndGet();
  }

  public static long getHcntr() {
    return _hCntr.get();
  }

  public static File getHomeLicenseDir() {
    return _stubLicensing.getHomeLicenseDir();
  }

  public static int[] getVirtualizeVersion() {
    return _stubLicensing.getVirtualizeVersion();
  }

  public static int[] getSOAtestVersion() {
    return _stubLicensing.getSOAtestVersion();
  }

  public static boolean isVirtualizeEnabled() {
    return _stubLicensing.isVirtualizeEnabled();
  }

  /**
   * There are three cases. If the clock is before the stored day start, the count is set to
   * Long.MAX_VALUE, so any finite limit reads as reached. If at least one full day has passed, for
   * example the stored midnight of day D and now exactly midnight of D+1, the day start moves to
   * today's midnight and the count resets to 0. Otherwise nothing changes.
   */
  private static void checkTStmp() {
    Calendar cCal = Calendar.getInstance();
    Calendar hCntrCal = Calendar.getInstance();

    hCntrCal.setTimeInMillis(_tStmp);

    if (cCal.before(hCntrCal))
      _hCntr.set(Long.MAX_VALUE);
    else {
      hCntrCal.add(Calendar.DAY_OF_MONTH, 1);
      if (cCal.after(hCntrCal) || cCal.compareTo(hCntrCal) == 0) {
        _tStmp = getMidnight();
        _hCntr.set(0);
      }
    }
  }

  /**
   * Any setup exception is only logged, and the cipher is returned as far as it got. If
   * getInstance failed, that is null.
   */
  private static Cipher createCipher(int opmode) {
    Cipher c = null;
    try {
      c = Cipher.getInstance(NL_ALGORITHM);
      String NL_keyStr = "changeme";
      byte[] baKey = NL_keyStr.getBytes(NL_CHARSET);
      Key key = new javax.crypto.spec.SecretKeySpec(baKey, NL_ALGORITHM);

      c.init(opmode, key);
    } catch (NoSuchAlgorithmException e) {
      Logger.getLogger().error(e);
    } catch (NoSuchPaddingException e) {
      Logger.getLogger().error(e);
    } catch (UnsupportedEncodingException e) {
      Logger.getLogger().error(e);
    } catch (InvalidKeyException e) {
      Logger.getLogger().error(e);
    }
    return c;
  }

  /**
   * Uses today's date in the default time zone and locale, as Calendar.getInstance does.
   */
  private static long getMidnight() {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTimeInMillis();
  }

  /**
   * A missing file counts as a first run, with today's midnight and a zero count. Other I/O
   * errors, such as a short file ending in EOFException, are only logged, and any value already
   * read stays in place.
   */
  private static void initHCntr() {
    File licDir = _stubLicensing.getHomeLicenseDir();
    File licFile = new File(licDir, NL_FNAME);
    DataInputStream dis = null;

    try {
      FileInputStream fis = new FileInputStream(licFile);
      Cipher c = createCipher(Cipher.DECRYPT_MODE);
      CipherInputStream cis = new CipherInputStream(fis, c);
      dis = new DataInputStream(cis);
      _tStmp = dis.readLong();
      _hCntr.set(dis.readLong());
    } catch (FileNotFoundException e) {
      Logger.getLogger().warn(e);
      _tStmp = getMidnight();
      _hCntr.set(0);
    } catch (IOException e) {
      Logger.getLogger().error(e);
    } finally {
      // Closing the data stream also closes the cipher and file streams under it.
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          Logger.getLogger().error(e);
        }
      }
    }
  }

  /**
   * Rewrites the whole file each cycle. The cipher's final block is written only when the stream
   * is closed, so the file is complete only after close.
   */
  private static void writeHCntr() {
    // Uses the same provider directory that initHCntr reads from.
    File licDir = getHomeLicenseDir();
    File licFile = new File(licDir, NL_FNAME);
    DataOutputStream dos = null;

    try {
      FileOutputStream fos = new FileOutputStream(licFile);
      Cipher c = createCipher(Cipher.ENCRYPT_MODE);
      CipherOutputStream cos = new CipherOutputStream(fos, c);
      dos = new DataOutputStream(cos);
      dos.writeLong(_tStmp);
      dos.writeLong(_hCntr.get());
    } catch (FileNotFoundException e) {
      Logger.getLogger().error(e);
    } catch (IOException e) {
      Logger.getLogger().error(e);
    } finally {
      if (dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          Logger.getLogger().error(e);
        }
      }
    }
  }

  // Checks if EM connection is allowed
  public static boolean isEMConnectionAllowed() {
    // If Virtualize is enabled and daily hits limit is 1000, EM connection is not allowed
    if (_stubLicensing.isVirtualizeEnabled() && getDailyLimit() == 1000) {
      return false;
    }
    // Every other combination is allowed, including a limit of 1000 when the feature flag is off.
    return true;
  }
}
