package com.welbelio;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ClientInfo extends GeneratedMessageLite<ClientInfo, ClientInfo.Builder> implements MessageLiteOrBuilder {
   private ClientInfo() {
      this.model_ = "";
      this.os_ = "";
      this.appName_ = "";
      this.imeiId_ = "";
      this.imsi_ = "";
      this.smac_ = "";
      this.sdkVer_ = "";
      this.colVer_ = "";
      this.utdId_ = "";
      this.sn_ = "";
      this.oaid_ = "";
      this.networkOperator_ = "";
      this.serverIp_ = "";
   }

   public static ClientInfo.Builder newBuilder() {
      return ((ClientInfo.Builder) DEFAULT_INSTANCE.createBuilder());
   }

   static void setModel(ClientInfo msg, String model) {
      msg.getClass();
      model.getClass();
      msg.model_ = model;
   }

   static void setOs(ClientInfo msg, String os) {
      msg.getClass();
      os.getClass();
      msg.os_ = os;
   }

   static void setAppName(ClientInfo msg, String appName) {
      msg.getClass();
      appName.getClass();
      msg.appName_ = appName;
   }

   static void setImeiId(ClientInfo msg, String imeiId) {
      msg.getClass();
      imeiId.getClass();
      msg.imeiId_ = imeiId;
   }

   static void setImsi(ClientInfo msg, String imsi) {
      msg.getClass();
      imsi.getClass();
      msg.imsi_ = imsi;
   }

   static void setSmac(ClientInfo msg, String smac) {
      msg.getClass();
      smac.getClass();
      msg.smac_ = smac;
   }

   static void setSdkVer(ClientInfo msg, String sdkVer) {
      msg.getClass();
      sdkVer.getClass();
      msg.sdkVer_ = sdkVer;
   }

   static void setColVer(ClientInfo msg, String colVer) {
      msg.getClass();
      colVer.getClass();
      msg.colVer_ = colVer;
   }

   static void setUtdId(ClientInfo msg, String utdId) {
      msg.getClass();
      utdId.getClass();
      msg.utdId_ = utdId;
   }

   static void setSn(ClientInfo msg, String sn) {
      msg.getClass();
      sn.getClass();
      msg.sn_ = sn;
   }

   static void setOaid(ClientInfo msg, String oaid) {
      msg.getClass();
      oaid.getClass();
      msg.oaid_ = oaid;
   }

   static void setNetworkOperator(ClientInfo msg, String networkOperator) {
      msg.getClass();
      networkOperator.getClass();
      msg.networkOperator_ = networkOperator;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE: {
            return (new ClientInfo());
         }
         case NEW_BUILDER: {
            return (new ClientInfo.Builder());
         }
         case BUILD_MESSAGE_INFO: {
            // field names are resolved by reflection when the schema is built
            Object[] objects = new Object[]{"model_", "os_", "appName_", "imeiId_", "imsi_", "smac_", "sdkVer_", "colVer_", "utdId_", "sn_", "oaid_", "networkOperator_", "serverIp_"};
            return (newMessageInfo(DEFAULT_INSTANCE, "\u0000\r\u0000\u0000\u0001\r\r\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\u0008\u0208\u0009\u0208\n\u0208\u000b\u0208\u000c\u0208\r\u0208", objects));
         }
         case GET_DEFAULT_INSTANCE: {
            return (DEFAULT_INSTANCE);
         }
         case GET_PARSER: {
            Parser<ClientInfo> parser = PARSER;
            if (parser == null) {
               synchronized (ClientInfo.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }
            return (parser);
         }
         case GET_MEMOIZED_IS_INITIALIZED: {
            return (byte) 1;
         }
         case SET_MEMOIZED_IS_INITIALIZED: {
            return null;
         }
         default: {
            throw new UnsupportedOperationException();
         }
      }
   }

   private static final ClientInfo DEFAULT_INSTANCE;

   static {
      DEFAULT_INSTANCE = new ClientInfo();
      GeneratedMessageLite.registerDefaultInstance(ClientInfo.class, DEFAULT_INSTANCE);
   }

   private static volatile Parser<ClientInfo> PARSER;
   public static final int MODEL_FIELD_NUMBER = 1;
   private String model_;
   public static final int OS_FIELD_NUMBER = 2;
   private String os_;
   public static final int APPNAME_FIELD_NUMBER = 3;
   private String appName_;
   public static final int IMEIID_FIELD_NUMBER = 4;
   private String imeiId_;
   public static final int IMSI_FIELD_NUMBER = 5;
   private String imsi_;
   public static final int SMAC_FIELD_NUMBER = 6;
   private String smac_;
   public static final int SDKVER_FIELD_NUMBER = 7;
   private String sdkVer_;
   public static final int COLVER_FIELD_NUMBER = 8;
   private String colVer_;
   public static final int UTDID_FIELD_NUMBER = 9;
   private String utdId_;
   public static final int SN_FIELD_NUMBER = 10;
   private String sn_;
   public static final int OAID_FIELD_NUMBER = 11;
   private String oaid_;
   public static final int NETWORKOPERATOR_FIELD_NUMBER = 12;
   private String networkOperator_;
   public static final int SERVERIP_FIELD_NUMBER = 13;
   private String serverIp_;

   public static final class Builder extends GeneratedMessageLite.Builder<ClientInfo, ClientInfo.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DEFAULT_INSTANCE);
      }

      public ClientInfo.Builder setModel(String value) {
         this.copyOnWrite();
         ClientInfo.setModel(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setOs(String value) {
         this.copyOnWrite();
         ClientInfo.setOs(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setAppName(String value) {
         this.copyOnWrite();
         ClientInfo.setAppName(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setImeiId(String value) {
         this.copyOnWrite();
         ClientInfo.setImeiId(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setImsi(String value) {
         this.copyOnWrite();
         ClientInfo.setImsi(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setSmac(String value) {
         this.copyOnWrite();
         ClientInfo.setSmac(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setSdkVer(String value) {
         this.copyOnWrite();
         ClientInfo.setSdkVer(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setColVer(String value) {
         this.copyOnWrite();
         ClientInfo.setColVer(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setUtdId(String value) {
         this.copyOnWrite();
         ClientInfo.setUtdId(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setSn(String value) {
         this.copyOnWrite();
         ClientInfo.setSn(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setOaid(String value) {
         this.copyOnWrite();
         ClientInfo.setOaid(this.instance, value);
         return (this);
      }

      public ClientInfo.Builder setNetworkOperator(String value) {
         this.copyOnWrite();
         ClientInfo.setNetworkOperator(this.instance, value);
         return (this);
      }
   }
}
