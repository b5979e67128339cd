/*
 * Decides when a 3DMA model may be used. It downloads city fence rectangles, tracks whether each
 * location lies inside one, and while inside it fetches and initialises the native model named by
 * that fence's md5 id. All work runs on the looper passed in: feedLocation posts each fix, the
 * fence loader parses fence files into FenceState, and the model loader unzips the model and calls
 * init3DMA. isModelActive is true only while inside a fence with an initialised model, and leaving
 * the fence destroys that model.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.FenceState;
import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.FileLoader;
import com.amap.location.support.security.Base64;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreeDmaDetector {

  private static final String TAG = "GnssAlgo3DMADetector";

  /**
   * Filled by the fence loader callback; hasFences turns true once any fence is present and is
   * never reset here.
   */
  private final List<FenceItem> fences = new CopyOnWriteArrayList<>();
  private volatile boolean hasFences = false;

  private final AmapLooper looper;
  private final AmapHandler handler;
  private final FenceLoader fenceLoader;
  private final FenceState fenceState;
  private final FileLoader modelLoader;

  private String modelPath = "";
  private boolean modelReady = false;
  private boolean inModelFence;
  /**
   * Failed init3DMA calls since the last success or fence exit; at 5, no further init is tried.
   */
  private int initAttempts;

  public ThreeDmaDetector(AmapLooper looper) {
    this.looper = looper;
    handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    String modelDir =
        FileUtils.getInnerStoragePath() + "/3dma/model/" + GnssAlgoConfig.apiVersion;
    modelLoader = new FileLoader("3dmaMode", modelDir, looper) {
      @Override
      public void parseFile(File file, boolean isLocalFile) {
        if (HeaderConfig.getProductId() == 8) {
          ALLog.d(TAG, "mModelDownLoader parseFile, file" + file.getAbsolutePath());
        }
        if (file == null) {
          return;
        }
        String absolutePath = file.getAbsolutePath();
        // The output folder is the zip path cut at m.zip with out appended, e.g. .../abc/m.zip
        // becomes .../abc/out.
        ThreeDmaDetector.this.modelPath =
            absolutePath.substring(0, absolutePath.indexOf("m.zip")) + "out";
        boolean fileExist = false;
        File outFile = new File(ThreeDmaDetector.this.modelPath);
        File[] files = outFile.listFiles();
        // A folder with three or more entries counts as already extracted; a local file is
        // re-extracted anyway.
        if (files != null && files.length >= 3) {
          fileExist = true;
        }
        if (!fileExist || isLocalFile) {
          try {
            FileUtils.unZipFolder(file.getAbsolutePath(), ThreeDmaDetector.this.modelPath, true);
            fileExist = true;
          } catch (Throwable e) {
            ALLog.d(e);
          }
        }
        // Native init runs only when extraction succeeded and no model is ready yet.
        if (!fileExist || ThreeDmaDetector.this.modelReady) {
          return;
        }
        if (ThreeDmaDetector.this.initAttempts >= 5) {
          return;
        }
        int init3DMA =
            AmapContext.getNativeAbility().init3DMA(ThreeDmaDetector.this.modelPath);
        if (HeaderConfig.getProductId() == 8) {
          ALLog.d(
              TAG,
              "init3DMA:" + ThreeDmaDetector.this.modelPath + ", init:" + init3DMA);
        }
        ThreeDmaDetector.this.modelReady = init3DMA == 1;
        // Success resets the counter to 0, and each failure adds one, so five failed downloads or
        // parses in a row end the attempts until feedLocation resets them on fence exit.
        ThreeDmaDetector.this.initAttempts =
            ThreeDmaDetector.this.modelReady ? 0 : ++ThreeDmaDetector.this.initAttempts;
      }

      @Override
      public String getUrl() {
        if (HeaderConfig.getProductId() == 8) {
          return "https://files.example/gnss-3model";
        }
        return GnssAlgoConfig.modeUrl;
      }
    };

    String fenceDir = FileUtils.getInnerStoragePath() + "/3dma/fences";
    fenceLoader = new FenceLoader("3dmaFence", fenceDir, looper) {
      @Override
      public void parseFence(File file, AmapLocation location) {
        if (HeaderConfig.getProductId() == 8) {
          ALLog.d(TAG, "mFenceLoader parseFile, file" + file.getAbsolutePath());
        }
        if (file == null) {
          ALLog.i(TAG, "file is null");
          return;
        }
        // Expects a JSON array of objects whose fence field holds an encoded rectangle and whose
        // md5id names the model. Bad entries are skipped one by one, and the full list is then
        // handed to FenceState.
        String content = FileUtils.readString(file);
        if (TextUtils.isEmpty(content)) {
          ALLog.i(TAG, "file read is null");
          return;
        }
        try {
          JSONArray array = new JSONArray(content);
          for (int i = 0; i < array.length(); i++) {
            try {
              JSONObject object = (JSONObject) array.get(i);
              FenceItem fence = FenceItem.fromString(object.optString("fence", ""));
              if (fence != null) {
                fence.md5Id = object.optString("md5id", "");
                fences.add(fence);
              }
            } catch (Exception e) {
              ALLog.d(e);
            }
          }
          if (fences.size() > 0) {
            hasFences = true;
          }
          fenceState.updateFenceList(fences);
        } catch (Exception e) {
          ALLog.d(e);
        }
      }

      @Override
      public String getUrl() {
        if (HeaderConfig.getProductId() == 8) {
          return "https://files.example/gnss-3fence";
        }
        return GnssAlgoConfig.threeDmaUrl;
      }

      @Override
      public boolean isCityFence() {
        return true;
      }
    };

    fenceState = new FenceState("3dma", 2, 2);
  }

  public void feedLocation(final AmapLocation location) {
    if (handler == null) {
      return;
    }

    // Posted to the detector's looper so that fence and model state is only touched there. A null
    // location still reaches the fence loader but stops before the fence test.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (HeaderConfig.getProductId() == 8) {
          ALLog.d(TAG, "feedLocation, adcode:" + HeaderConfig.getAdCode());
        }
        if (fenceLoader != null) {
          if (HeaderConfig.getProductId() == 8) {
            ALLog.d(TAG, "mFenceLoader.onLocationChanged(location)");
          }
          fenceLoader.onLocationChanged(location);
        }
        if (!hasFences || location == null) {
          return;
        }
        // Entry needs both a fence hit and MessageCenter.getIod() equal to 2. The download for the
        // current fence's model is requested on every such fix until the model is active.
        if (fenceState.isIn(location.getLatitude(), location.getLongitude())
                && MessageCenter.getIod() == 2) {
          FenceItem fenceItem = (FenceItem) fenceState.getCurrentFence();
          inModelFence = true;
          if (!isModelActive() && fenceItem != null) {
            if (HeaderConfig.getProductId() == 8) {
              ALLog.d(TAG, "mModelDownLoader.loadFile" + fenceItem.md5Id);
            }
            modelLoader.loadFile(fenceItem.md5Id, "m.zip");
          }
        } else if (inModelFence) {
          if (HeaderConfig.getProductId() == 8) {
            ALLog.d(TAG, "destroy3DMA");
          }
          if (modelReady) {
            AmapContext.getNativeAbility().destroy3DMA();
            modelReady = false;
          }
          initAttempts = 0;
          inModelFence = false;
        }
      }
    });
  }

  public boolean isModelActive() {
    return inModelFence && modelReady;
  }

  /**
   * Returns the md5 id of the fence FenceState currently reports, or an empty string when there is
   * none; GnssAlgoManager passes it as the model id.
   */
  public String getCurrentModelId() {
    FenceItem item = (FenceItem) fenceState.getCurrentFence();
    if (item != null) {
      return item.md5Id;
    }
    return "";
  }

  /**
   * Rectangle fence carrying the id of the model for its area.
   */
  static class FenceItem extends RectangleFence {
    public String md5Id = "";

    public FenceItem(double swLat, double neLat, double swLng, double neLng) {
      super(swLat, neLat, swLng, neLng);
    }

    /**
     * Base64-decodes the value into comma-separated swLat, swLng, neLat, neLng. The superclass
     * takes both latitudes first, so the order is rearranged. Fewer than four fields or any parse
     * error yields null. Example: decoded text 30.1,120.2,30.3,120.4 gives south-west 30.1/120.2
     * and north-east 30.3/120.4.
     */
    private static FenceItem fromString(String value) {
      if (HeaderConfig.getProductId() == 8) {
        ALLog.d(TAG, "getLocationFenceFromString" + value);
      }
      if (TextUtils.isEmpty(value)) {
        return null;
      }

      try {
        byte[] decoded = Base64.decode(value, 2);
        String[] split = new String(decoded).split(",");
        if (split.length < 4) {
          return null;
        }

        double swLat = Double.parseDouble(split[0].trim());
        double swLng = Double.parseDouble(split[1].trim());
        double neLat = Double.parseDouble(split[2].trim());
        double neLng = Double.parseDouble(split[3].trim());

        return new FenceItem(swLat, neLat, swLng, neLng);
      } catch (Exception e) {
        ALLog.d(e);
        return null;
      }
    }
  }
}
