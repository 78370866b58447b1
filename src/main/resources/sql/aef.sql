-- 归档方案、分录、多语言与归档日志表
create table if not exists t_aef_archivescheme (fid bigint primary key, fnumber varchar(50), fcreateorgid bigint, farchivetype varchar(20));
create table if not exists t_aef_archivescheme_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(255));
create table if not exists t_aef_archiveentry (fentryid bigint primary key, fid bigint, fseq int, fbilltypeid varchar(50),
    farchivetype varchar(20), farchiverange varchar(1000), farchiverangejson varchar(4000), flargesamplejson_tag varchar(4000));
create table if not exists t_aef_archive_log (fid bigint primary key, fwayid bigint, fbilltype varchar(50), ftype varchar(10));
