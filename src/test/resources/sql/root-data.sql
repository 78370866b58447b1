-- org tree with root 200000; schemes created under 100000 and under 300000
insert into t_org_org values (200000, null);
insert into t_org_org values (300000, 200000);
insert into t_aef_archivescheme values (1, 'S1', 100000, 'bill');
insert into t_aef_archivescheme values (2, 'S2', 300000, 'bill');
