/*
 * Supplies schema info for GeneratedMessage subclasses by asking each class's default instance for
 * BUILD_MESSAGE_INFO. One shared instance is exposed through getInstance.
 */
package com.welbelio;

class MessageInfoFactory implements MessageInfoFactoryContract {
   private static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

   private MessageInfoFactory() {
   }

   public static MessageInfoFactory getInstance() {
      return INSTANCE;
   }

   @Override
   public boolean isSupported(Class<?> clazz) {
      return GeneratedMessage.class.isAssignableFrom(clazz);
   }

   @Override
   public DataSource messageInfoFor(Class<?> clazz) {
      if (GeneratedMessage.class.isAssignableFrom(clazz)) {
         try {
            Class<? extends GeneratedMessage> generatedMessageClass = clazz.asSubclass(GeneratedMessage.class);
            // Failures from the lookup or from dynamicMethod are wrapped with the class name.
            // Classes outside GeneratedMessage get an IllegalArgumentException.
            return (DataSource) GeneratedMessage.getDefaultInstance(generatedMessageClass).dynamicMethod(GeneratedMessage.MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
         } catch (Exception e) {
            throw new RuntimeException("Unable to get message info for " + clazz.getName(), e);
         }
      }
      throw new IllegalArgumentException("Unsupported message type: " + clazz.getName());
   }
}
