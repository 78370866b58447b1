-- a mixed scheme (two finance entries, one bill entry), a single-entry scheme, a typed scheme and their logs
insert into t_meta_entityobject values ('gl_voucher', 'gl_voucher');
insert into t_meta_entityobject values ('fa_card_fin', 'fa_card_fin');
insert into t_meta_entityobject values ('ar_finarbill', 'ar_finarbill');
insert into t_aef_archivescheme values (10, 'S10', 100000, null);
insert into t_aef_archivescheme values (20, 'S20', 100000, ' ');
insert into t_aef_archivescheme values (30, 'S30', 100000, 'bill');
insert into t_aef_archivescheme_l values ('l1', 10, 'zh_CN', '混合方案');
insert into t_aef_archivescheme_l values ('l2', 10, 'en_US', 'Mixed');
insert into t_aef_archiveentry values (101, 10, 1, 'gl_voucher', 'finance', null, null,
    '[{"billType":"ar_finarbill","refbillsampleName":"应收样式"},{"billType":"xx_nobill","refbillsampleName":"未知样式"}]');
insert into t_aef_archiveentry values (102, 10, 2, 'fa_card_fin', 'finance', 'old', null, null);
insert into t_aef_archiveentry values (103, 10, 3, 'ar_finarbill', 'bill', 'old',
    '{"filterRow":[{"fieldName":"bizdate","compareType":">=","value":["2024-01-01"]},{"fieldName":"billno","compareType":"=","value":["AR001"]}]}', null);
insert into t_aef_archiveentry values (201, 20, 1, 'fa_card_fin', 'finance', 'old', null, null);
insert into t_aef_archiveentry values (301, 30, 1, 'ar_finarbill', 'bill', 'keep', null, null);
insert into t_aef_archive_log values (1, 10, 'gl_voucher', null);
insert into t_aef_archive_log values (2, 10, 'ar_finarbill', ' ');
insert into t_aef_archive_log values (3, 20, 'ar_finarbill', '2');
