/*
 * Packs the given bytes into an in-memory ZIP archive with a single entry named "log", as one step
 * of a CipherChainStep chain. Null or empty input yields null. Any failure is passed to
 * ErrorReporter3 and also yields null, since the result is assigned only after the archive
 * completes.
 */
package com.welbelio;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor extends CipherChainStep
{
  @Override
  protected byte[] transform(byte[] paramArrayOfByte)
  {
    int i = EncodingUtil.flag;
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
      return null;
    ByteArrayOutputStream localByteArrayOutputStream = null;
    ZipOutputStream localZipOutputStream = null;
    byte[] arrayOfByte = null;
    try
    {
      localByteArrayOutputStream = new ByteArrayOutputStream();
      localZipOutputStream = new ZipOutputStream(localByteArrayOutputStream);
      localZipOutputStream.putNextEntry(new ZipEntry("log"));
      localZipOutputStream.write(paramArrayOfByte);
      localZipOutputStream.closeEntry();
      // finish writes the archive's central directory, without which the bytes taken next would
      // not form a readable ZIP.
      localZipOutputStream.finish();
      arrayOfByte = localByteArrayOutputStream.toByteArray();
    }
    catch (Throwable localThrowable)
    {
      ErrorReporter3.report(localThrowable, "ut", "zp");
    }
    finally
    {
      // Both streams are closed even after a failure, each in its own try so one close error does
      // not skip the other.
      if (localZipOutputStream != null)
        try
        {
          localZipOutputStream.close();
        }
        catch (Throwable localThrowable2)
        {
          ErrorReporter3.report(localThrowable2, "ut", "zp1");
        }
      if (localByteArrayOutputStream != null)
        try
        {
          localByteArrayOutputStream.close();
        }
        catch (Throwable localThrowable3)
        {
          ErrorReporter3.report(localThrowable3, "ut", "zp2");
        }
    }
    return arrayOfByte;
  }
}
