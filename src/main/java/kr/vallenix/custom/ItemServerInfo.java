package kr.vallenix.custom;

/** A selectable server of MemberLogin's country list (the list is declared there, never filled). */
public class ItemServerInfo {
}
