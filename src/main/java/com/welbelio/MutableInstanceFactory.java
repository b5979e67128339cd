package com.welbelio;

final class MutableInstanceFactory implements InstanceFactory
{
    @Override
    public Object create(Object instance)
    {
        return ((GeneratedMessage<?, ?>) instance).dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
    }
}
