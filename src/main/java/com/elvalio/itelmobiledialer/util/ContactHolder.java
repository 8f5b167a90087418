package com.elvalio.itelmobiledialer.util;

/**
 * Type of InviteFriendsActivity's contactHolder field, which nothing reads or writes.
 */
public final class ContactHolder
{
}
