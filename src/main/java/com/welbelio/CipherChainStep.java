/*
 * Links transformation steps into a chain. A caller assigns input to data on the first step and
 * calls process, which runs transform and stores the output as the next step's data. It then
 * recurses, so the caller gets the last step's output and every step after the first has its data
 * overwritten.
 */
package com.welbelio;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class CipherChainStep {
  byte[] data = null;
  
  CipherChainStep next;
  
  CipherChainStep() {}
  
  CipherChainStep(CipherChainStep next)
  {
    this.next = next;
  }
  
  public void onData(byte[] data) {}
  
  public byte[] process() throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
    byte[] result = transform(this.data);
    if (this.next != null) {
      // 把本步结果交给下一步继续处理
      this.next.data = result;
      // The recursive call returns the final step's result, and any exception from a later step
      // propagates up through every earlier step.
      return this.next.process();
    }
    return result;
  }
  
  /**
   * Each subclass implements one stage; input is whatever data holds when process runs, so a first
   * step whose data was never assigned receives null.
   */
  protected abstract byte[] transform(byte[] input) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException;
}
