package com.talririo.smartcall.base

/**
 * EventBus payload posted after door-access rights were granted, so the access screens reload
 * their lists.
 */
class AccessEvent
