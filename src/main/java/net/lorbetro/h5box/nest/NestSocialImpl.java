package net.lorbetro.h5box.nest;

/**
 * Egret Nest的social插件: 盒子不提供此功能, 询问时如app插件一样回答不支持
 */
public class NestSocialImpl extends NestAppImpl {
}
